/*
 * Holds a file name and its data string, set together or left null.
 */
package com.privanor.aiims;

public class UploadFileRequest {
    public UploadFileRequest(String name, String data) {
        this.name = name;
        this.data = data;
    }

    public UploadFileRequest() {
    }

    public String name, data;

}
