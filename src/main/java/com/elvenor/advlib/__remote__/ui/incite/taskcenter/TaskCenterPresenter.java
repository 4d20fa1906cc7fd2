/*
 * reportTaskComplete sends task_id and member_id through HttpLite to the task-centre url, upgraded
 * to https where cleartext is barred; the answer comes back on the main thread and ResponseBody
 * parses it.
 */
package com.elvenor.advlib.__remote__.ui.incite.taskcenter;

import com.elvenor.advlib.__remote__.core.ICliFactory;
import com.elvenor.advlib.__remote__.core.ICliUtils;
import com.elvenor.advlib.__remote__.ui.incite.HttpLite;
import com.elvenor.advlib.__remote__.ui.incite.ResponseBody;
import com.elvenor.advlib.__remote__.utils.LogMan;

/**
 * Talks to the task-centre service for a task-centre view.
 */
public class TaskCenterPresenter {

    private static final String TAG = "TaskCenterPresenter";
    private static final String TASK_COMPLETE_URL = "http://taskcenter.adsdk.example/v1/task/complete";

    private final ITaskCenterView mView;

    public TaskCenterPresenter(ITaskCenterView view) {
        this.mView = view;
    }

    /**
     * The view hears only an answer with code 0; any other answer is logged.
     */
    public void reportTaskComplete(String taskId, String memberId) {
        HttpLite.get().doGet(ICliFactory.getUrlHttp2HttpsSmall(TASK_COMPLETE_URL),
                new ICliUtils.MapFactory<String, Object>().append("task_id", taskId).append("member_id", memberId).getMap(),
                new HttpLite.HttpCallback<String>() {
                    @Override
                    public void onSuccess(String json) {
                        ResponseBody body = ResponseBody.unMarshal(json);
                        if (body.code == 0) {
                            mView.onTaskComplete(body);
                        } else {
                            // A reply that isn't JSON shows here as code -1 with its raw text.
                            LogMan.d(TAG, "task " + taskId + " not accepted: " + body.code + " " + body.message);
                        }
                    }
                });
    }
}
