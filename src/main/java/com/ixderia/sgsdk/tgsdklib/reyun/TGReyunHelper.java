/*
 * Sends Reyun requests and keeps failed ones for a later resend. helper() returns one shared
 * instance, whose constructor loads the requests saved in tg.reyun.json on external storage and
 * then deletes that file. Each request sent through sendRequest reports back to this object. A
 * failure marked retryable is appended to a capped retry list, which is written to the file once
 * it grows and whenever save() is called. Each success drains the retry list into a blocking queue
 * and starts a thread that executes the queued tasks one by one until it reaches an end marker.
 */
package com.ixderia.sgsdk.tgsdklib.reyun;

import android.os.Environment;
import android.util.Log;

import com.ixderia.sgsdk.tgsdklib.TGSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TGReyunHelper implements ITGReyunRequestCallback
{
    private static TGReyunHelper _instance = null;

    // 重试队列的最大长度
    private static final int RETRY_SIZE = 200;
    // 重试队列请求达到多少的时候把队列内容dump到本地
    private static final int DUMP_SIZE = 10;
    // 缓存请求允许的地址前缀
    private static final String REYUN_URL_PREFIX = "http://log.reyun.com/";

    /**
     * Hands tasks from run() to the replay thread. It holds the retry tasks followed by one
     * end-marker task whose request is null.
     */
    private BlockingQueue<TGReyunAsyncTask> _queue = new LinkedBlockingQueue<TGReyunAsyncTask>();

    /**
     * Holds retryable failed requests until the next success. retry() and run() synchronize on
     * this list, and it is capped at RETRY_SIZE entries.
     */
    private ArrayList<TGReyunAsyncTask> _retryList = new ArrayList<TGReyunAsyncTask>();

    protected TGReyunHelper() {
        load();
    }

    /**
     * Creates the instance on the first call, which also triggers load().
     */
    public static TGReyunHelper helper() {
        if (_instance == null) {
            _instance = new TGReyunHelper();
        }

        return _instance;
    }

    /**
     * Logs under the tag Reyun only when the SDK's debugEnv or enableLog flag is set.
     */
    public static void debug(String message) {
        if (TGSDK.getInstance().debugEnv || TGSDK.getInstance().enableLog) {
            Log.d("Reyun", message);
        }
    }

    /**
     * Each call builds a new task with this helper as its callback, so the result feeds retry() or
     * run().
     */
    public void sendRequest(ITGReyunRESTRequest request) {
        TGReyunAsyncTask task = new TGReyunAsyncTask(request, this);

        task.execute();
    }

    /**
     * 缓存请求到本地
     */
    public void save() {
        // Writes the retry list to the file without clearing it. An empty list writes nothing.
        dump();
    }

    /**
     * 载入缓存请求
     */
    private void load() {
        // Each saved entry holds only a url and data, which are rebuilt here as
        // TGReyunRetryRequest tasks.
        File file = new File(Environment.getExternalStorageDirectory(),
                "tg.reyun.json");

        if (file.exists()) {
            try {
                FileInputStream inputStream = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(inputStream));

                StringBuilder builder = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    builder.append(line).append('\n');
                }
                reader.close();

                JSONArray array = new JSONArray(builder.toString());
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.getJSONObject(i);

                        String url = obj.getString("url");
                        // Entries whose URL does not begin with the Reyun prefix are skipped
                        // rather than loaded.
                        if (!url.startsWith(REYUN_URL_PREFIX)) {
                            continue;
                        }

                        TGReyunRetryRequest request = new TGReyunRetryRequest(
                                url,
                                obj.getString("data"));

                        TGReyunAsyncTask task = new TGReyunAsyncTask(request, this);
                        // Loaded tasks are not sent here. They wait in the retry list until the
                        // next successful request triggers run().
                        _retryList.add(task);
                    }

                    debug("Reyun load " + String.valueOf(_retryList.size()) + " request from tg.reyun.json");
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                // The file is deleted after any load attempt, even one that failed to parse, so
                // saved entries are loaded at most once.
                clean();
            }
        }
    }

    /**
     * 把重试队列里的请求持久化到本地
     */
    private void dump() {
        // With an empty list there is nothing to write, so a file left by an earlier dump stays as
        // it is.
        if (_retryList == null || _retryList.isEmpty()) {
            return;
        }

        try {
            JSONArray array = new JSONArray();

            for (int i = 0; i < _retryList.size(); i++) {
                TGReyunAsyncTask task = _retryList.get(i);

                if (task != null) {
                    ITGReyunRESTRequest request = task.getRequest();

                    JSONObject obj = new JSONObject();
                    obj.put("url", request.getURL());
                    obj.put("data", request.getData());

                    array.put(obj);
                }
            }

            File file = new File(Environment.getExternalStorageDirectory(),
                    "tg.reyun.json");
            try (FileOutputStream outputStream = new FileOutputStream(file)) {
                // Overwrites any previous file with the whole current list, encoded with the
                // platform default charset.
                outputStream.write(array.toString().getBytes());
            }

            debug("Reyun dump " + file.getAbsolutePath());
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除持久化到本地的缓存记录
     */
    private void clean() {
        File file = new File(Environment.getExternalStorageDirectory(),
                "tg.reyun.json");
        if (file.exists()) {
            file.delete();
        }
    }

    private void retry(TGReyunAsyncTask task) {
        // Worked numbers: with 200 tasks already listed, the oldest one (index 0) is dropped
        // before the new one is added, so the list stays at 200. The dump check uses the size
        // taken before adding, so the first dump happens when the 11th task is added, and every
        // later add rewrites the file.
        synchronized (_retryList) {

            int size = _retryList.size();
            if (size >= RETRY_SIZE) {
                debug("Reyun retryList has more than " + String.valueOf(RETRY_SIZE) + " request!!!");
                _retryList.remove(0);
            }
            // A fresh task wraps the same request, so the replayed send reports to this helper
            // again.
            _retryList.add(new TGReyunAsyncTask(task.getRequest(), this));

            // 超过一定长度后把当前队列缓存到本地
            if (size >= DUMP_SIZE) {
                debug("Reyun retryList has more than " + String.valueOf(DUMP_SIZE) + " request!!!");
                dump();
            }
        }
    }

    /**
     * Called on each success. If the retry list is empty, this only removes any saved file.
     */
    private void run() {
        if (_retryList == null || _retryList.isEmpty()) {
            clean();
            return;
        }

        // Copies every retry task into the queue, followed by one task with a null request as the
        // end marker. The list is cleared in finally even when interrupted, so those tasks leave
        // the list either way.
        synchronized (_retryList) {
            try {
                for (int i = 0; i < _retryList.size(); i++) {

                    TGReyunAsyncTask task = _retryList.get(i);
                    if (task != null) {
                        _queue.put(task);
                    }
                }

                // 空请求作为队列结束的标记
                _queue.put(new TGReyunAsyncTask(null, null));

            } catch (InterruptedException e) {
                e.printStackTrace();
            } finally {
                _retryList.clear();
            }
        }

        // Each run call starts its own consumer thread. That thread executes tasks in queue order
        // and exits on the first end marker it takes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    try {
                        // take blocks until a task is available. An interrupt is logged, and the
                        // loop keeps waiting.
                        TGReyunAsyncTask task = _queue.take();
                        if (task != null) {
                            if (task.getRequest() == null) {
                                return;
                            }

                            // execute only enqueues the HTTP call, so tasks are fired in order
                            // without waiting for each reply.
                            task.execute();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    @Override
    public void onSuccess(TGReyunAsyncTask task, JSONObject response) {
        // Any successful reply, whether retried or not, triggers a replay of everything waiting in
        // the retry list.
        run();
    }

    @Override
    public void onFailed(TGReyunAsyncTask task, int errorCode, String errorMessage, boolean needRetry) {
        debug("Reyun Error : (" + String.valueOf(errorCode) + ") " + errorMessage);

        // Only failures flagged as retryable are kept; the others are logged and dropped.
        if (needRetry) {
            // 失败的情况下判断该条记录是否需要重试
            retry(task);
        }
    }
}
