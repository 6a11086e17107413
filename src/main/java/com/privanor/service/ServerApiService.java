/*
 * Wraps three server calls (adding a user, signing in and uploading a file), each as a FutureTask
 * that starts running as soon as it is returned. Each task serializes its request to JSON with
 * JsonProvider and hands it to the inherited post method, with the endpoint name appended to the
 * base address held in the herokuBaseString resource. Callers block on get() for the ApiResponse,
 * and an exception thrown inside a task comes out of get() as an ExecutionException.
 */
package com.privanor.service;

import android.content.Context;

import com.privanor.StaticValueHolder;
import com.privanor.aiims.R;
import com.privanor.aiims.UploadFileRequest;
import com.privanor.util.JsonProvider;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class ServerApiService extends BaseApiHelper {

    /**
     * Used only to read the base address from resources when a task runs.
     */
    Context context=null;

    public ServerApiService(Context context) {
        this.context = context;
    }

    public FutureTask<ApiResponse> addUser(final StaticValueHolder.UserProfile loginUser) {
        return getFutureTask(new Callable<ApiResponse>() {
            @Override
            public ApiResponse call() throws Exception {
                String json = JsonProvider.toJson(loginUser);
                return post(context.getResources().getString(R.string.herokuBaseString) + "addUserProfile", json);
            }
        });
    }

    public FutureTask<ApiResponse> signIn(final String email, final String password) {
        FutureTask<ApiResponse> futureTask = null;
        try {
            futureTask = getFutureTask(new Callable<ApiResponse>() {
                @Override
                public ApiResponse call() throws Exception {
                    // Serialized by the JSON mapper so quotes in the input are escaped
                    Map<String, String> credentials = new LinkedHashMap<String, String>();
                    // LinkedHashMap keeps email before password in the JSON, giving
                    // {"email":"e","password":"p"}.
                    credentials.put("email", email);
                    credentials.put("password", password);
                    String json = JsonProvider.toJson(credentials);
                    return post(context.getResources().getString(R.string.herokuBaseString) + "signIn", json);
                }
            });
        } catch (Exception e) {
        }
        // Null only if creating the task threw.
        return futureTask;
    }

    public FutureTask<ApiResponse> uploadFile(final String name, final String fileBytes) {
        FutureTask<ApiResponse> futureTask = null;
        try {
            futureTask = getFutureTask(new Callable<ApiResponse>() {
                @Override
                public ApiResponse call() throws Exception {
                    // name and fileBytes go into one UploadFileRequest, which is serialized as the
                    // request body.
                    String file = JsonProvider.toJson(new UploadFileRequest(name,fileBytes));

                    return post(context.getResources().getString(R.string.herokuBaseString) + "uploadFile", file);
                }
            });
        } catch (Exception e) {
        }
        return futureTask;
    }

    /**
     * Starts the task right away on a new one-thread pool that ends once the task is done; callers
     * block on get() for the result.
     */
    public <T> FutureTask<T> getFutureTask(Callable<T> callable) {
        FutureTask<T> futureTask = new FutureTask<T>(callable);
        ExecutorService executor = Executors.newFixedThreadPool(1);
        executor.execute(futureTask);
        // shutdown refuses later tasks but lets the one already queued run to completion, after
        // which the pool's thread ends.
        executor.shutdown();
        return futureTask;
    }
}
