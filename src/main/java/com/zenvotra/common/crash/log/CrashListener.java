package com.zenvotra.common.crash.log;

import java.io.File;

/**
 * Hooks a crash handler calls to send its log and close the app.
 */
public interface CrashListener {

    /**
     * Description 方法描述：发送文件
     * 
     * @param f
     */
    public void sendFile(File f);

    /**
     * Description 方法描述：退出程序
     * 
     * @param t
     * @param e
     */
    public void closeApp(Thread t, Throwable e);

    public String collectCrashDeviceInfo();

}
