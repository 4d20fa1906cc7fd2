/*
 * TaskCenterPresenter calls onTaskComplete on the main thread with an answer whose code is 0.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import com.elvenor.advlib.__remote__.ui.incite.ResponseBody;

public interface ITaskCenterView {

    void onTaskComplete(ResponseBody responseBody);
}
