/*
 * Relays download events to one optional UpdateListener and stores the latest progress value.
 * Without a listener every notification is dropped, and only completion logs that. Cancellation is
 * read from a flag or from the calling thread's interrupt status.
 */
package unnamed;

import android.util.Log;

/**
 * @Description 插件更新监听
 */
public class PluginUpdateHandler
{
    private float progress;
    private UpdateListener listener;

    /**
     * 设置进度条
     */
    public void setProgress(float currentProgress)
    {
        progress = currentProgress;
        notifyProgress(currentProgress);
    }
    
    private boolean cancelled;
    /**
     * 外部cancel
     */
    public boolean isCancelled() {
        // Reads the interrupt status of the thread calling it, the downloading thread, so
        // interrupting that thread cancels the download. isInterrupted does not clear the status.
        return cancelled || Thread.currentThread().isInterrupted();
    }
    

    public void notifyProgress(float currentProgress)
    {
        if (listener != null)
        {
            listener.onProgress(currentProgress);
        }
    }

    public void notifyCompleted()
    {
        if (listener != null)
        {
            listener.onCompleted();
        }
        else
        {
             Log.e("PluginUpdateHandler", "updateListener == null");
        }

    }

    public void notifyError(String error)
    {
        if (listener != null)
        {
            listener.onError(error);
        }
    }

    
    public void setListener(UpdateListener l)
    {
        listener = l;
    }

    /**
     * 更新监听
     */
    public interface UpdateListener
    {

        /**
         * 进度改变
         */
        void onProgress(float currentProgress);

        /**
         * 完成
         */
        void onCompleted();

        /**
         * 发生错误
         */
        void onError(String errorMsg);
    }

}
