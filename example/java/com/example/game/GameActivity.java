/*
 * Hosts the SDK in a single activity. onCreate calls VELTAREL.init, and VELTAREL.Login is called
 * only from inside the init callback, so login never starts before init has answered. Every result
 * JSON is printed to standard output. The permission result, the activity result, a new intent and
 * each lifecycle step are passed to the matching VELTAREL method right after the superclass call,
 * so the SDK sees the same sequence of events as the activity.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.veltarel.sdk.VELTAREL;
import com.veltarel.sdk.listener.SDKListener;

import org.json.JSONObject;

/**
 * The example game: it does the game's part of the SDK and no more. It initialises the SDK,
 * logs in once init has succeeded, prints each result, and forwards the permission result and
 * the lifecycle.
 */
public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VELTAREL.init(this, new SDKListener() {
            @Override
            public void onComplete(JSONObject result) {
                System.out.println("init: " + result);
                // optString gives an empty string when message is absent, so a missing message
                // counts as failure and login is skipped.
                if ("success".equals(result.optString("message"))) {
                    VELTAREL.Login(new SDKListener() {
                        @Override
                        public void onComplete(JSONObject result) {
                            System.out.println("login: " + result);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // ExampleRun calls this method directly with every permission granted, so this forwarding
        // is how the grant reaches the SDK.
        VELTAREL.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VELTAREL.ActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        VELTAREL.NewInstance(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        VELTAREL.Start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VELTAREL.Restart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VELTAREL.Resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VELTAREL.Pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VELTAREL.Stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VELTAREL.Destroy();
    }
}
