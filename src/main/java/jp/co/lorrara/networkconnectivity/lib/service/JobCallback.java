package jp.co.lorrara.networkconnectivity.lib.service;

/**
 * タスク終了の通知先. ジョブで起動されたタスクは終了時にそのジョブのオブジェクトを渡す.
 */
public interface JobCallback {

    void onJobFinished(Object job);
}
