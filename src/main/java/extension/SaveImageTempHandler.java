/*
 * Saves raw image bytes as a temporary file through the session's wrapped client for the
 * "rt-save-image-temp" command. A request is handled asynchronously: its fields are read from the
 * bundle, then saveImageTemp runs on the UI thread and reports through a SaveImageResultAdapter.
 * An event with the same command instead calls saveImageTempSync on the calling thread and pushes
 * the returned string before signalling success. The constructor registers a SUDOPSUDClient built
 * around a SaveImageTempListener under the name "sud" on the delegate's runtime.
 */
package extension;

import android.os.Bundle;

import global.sud.gi.base.ThreadUtils;
import global.sud.op.runtime.client.SUDOPSUDClient;
import global.sud.op.runtime.core.listener.SUDOPWrappedClient;
import global.sud.op.runtime.core.wrapped.SUDOPSaveImageTempParams;

import adapter.GameHandleAdapter;
import app.runtime.wrapper.GameHandleWrapper;
import bridge.Request;
import global.runtime.GameStateSource.ResultCallback;
import handler.RequestHandler;

public final class SaveImageTempHandler implements RequestHandler {
    public final GameHandleWrapper session;

    public SaveImageTempHandler(GameHandleWrapper wrapperSession, GameHandleAdapter gameHandleDelegate) {
        session = wrapperSession;
        SUDOPSUDClient sudClient = new SUDOPSUDClient(new SaveImageTempListener(this));
        gameHandleDelegate.delegate.registerExtendedClient("sud", sudClient);
    }

    @Override
    public final boolean handleRequest(String command, Request request, Bundle bundle) {
        if ("rt-save-image-temp".equals(command)) {
            this.handleSaveImageTemp(request, bundle);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public final boolean handleEvent(String command, Request request, Bundle bundle) {
        if ("rt-save-image-temp".equals(command)) {
            // Same bundle layout as handleSaveImageTemp: "1" bytes, "2" width, "3" height, "4"
            // file type, "5" reverse flag; longs are narrowed to int.
            byte[] data = bundle.getByteArray("1");
            int width = (int) bundle.getLong("2");
            int height = (int) bundle.getLong("3");
            String fileType = bundle.getString("4");
            boolean reverse = bundle.getBoolean("5");
            SUDOPWrappedClient client;
            // With no client, nothing is pushed and the callback is never invoked, yet the event
            // still counts as handled.
            if ((client = session.wrappedClient) != null) {
                SUDOPSaveImageTempParams params;
                (params = new SUDOPSaveImageTempParams()).data = data;

                params.width = width;

                params.height = height;

                params.fileType = fileType;

                params.reverse = reverse;
                String result = client.saveImageTempSync(params);
                // The result string is pushed before success is signalled.
                request.callback.pushResult(result);
                request.callback.success();
            }

            return true;
        } else {
            return false;
        }
    }

    public final void handleSaveImageTemp(Request request, Bundle bundle) {
        // Values are pulled out on the calling thread, so the UI task captures plain values
        // instead of the bundle.
        byte[] data = bundle.getByteArray("1");
        int width = (int) bundle.getLong("2");
        int height = (int) bundle.getLong("3");
        String fileType = bundle.getString("4");
        boolean reverse = bundle.getBoolean("5");
        ThreadUtils.postUITask(() -> saveImageTemp(data, width, height, fileType, reverse, request.callback));
    }

    public final void saveImageTemp(byte[] data, int width, int height, String fileType, boolean reverse, ResultCallback callback) {
        SUDOPWrappedClient client;
        // A missing client returns without notifying the callback.
        if ((client = session.wrappedClient) == null) {
            return;
        }

        SUDOPSaveImageTempParams params;
        (params = new SUDOPSaveImageTempParams()).data = data;

        params.width = width;

        params.height = height;

        params.fileType = fileType;

        params.reverse = reverse;

        // The result is delivered later through the adapter wrapping the request's callback.
        client.saveImageTemp(new SaveImageResultAdapter(callback), params);
    }
}
