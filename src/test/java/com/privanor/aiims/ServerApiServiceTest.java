package com.privanor.aiims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.privanor.StaticValueHolder;
import com.privanor.service.BaseApiHelper;
import com.privanor.service.ServerApiService;
import com.privanor.stubs.PapersBackend;

import org.junit.Test;

public class ServerApiServiceTest extends AppTestSupport {

    @Test
    public void eachCallPostsJsonAndHandsBackTheStatusAndBody() throws Exception {
        ServerApiService api = new ServerApiService(app);
        // Each call returns something whose get() blocks until the backend has answered.
        BaseApiHelper.ApiResponse added = api.addUser(new StaticValueHolder.UserProfile(app.getPackageName(),
                "Nisha", "nisha@mail.com", "Female", "9876543210", "nisha123")).get();
        assertEquals(200, added.statusCode);
        assertTrue(added.responseBody.contains("\"displayName\":\"Nisha\""));

        // The profile was stored by addUser just above, so only the password decides between 401
        // and 200.
        BaseApiHelper.ApiResponse refused = api.signIn("nisha@mail.com", "wrong").get();
        assertEquals(401, refused.statusCode);
        assertTrue(refused.responseBody.contains("invalid credentials"));
        assertEquals(200, api.signIn("nisha@mail.com", "nisha123").get().statusCode);

        assertEquals(200, api.uploadFile("Zoology 2015.pdf", "JVBERi0xLjQ=").get().statusCode);
        assertEquals("JVBERi0xLjQ=", PapersBackend.uploads.get("Zoology 2015.pdf"));
    }

    @Test
    public void aCallsThreadEndsOnceItsAnswerIsIn() throws Exception {
        // The task returns the thread that ran it, so the test can wait on that very thread.
        Thread worker = new ServerApiService(app).getFutureTask(Thread::currentThread).get();
        worker.join(10000);
        assertFalse(worker.isAlive());
    }
}
