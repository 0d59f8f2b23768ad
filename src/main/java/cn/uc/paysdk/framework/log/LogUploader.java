package cn.uc.paysdk.framework.log;

/**
 * Uploads a log file that is full.
 */
public interface LogUploader {

    void upload(String path);
}
