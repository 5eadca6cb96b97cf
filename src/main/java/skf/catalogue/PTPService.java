/*
 * Keeps a local message catalogue in step with a web service, from a background Android service. A
 * single worker thread loops: if a network is connected it runs update, then sleeps on the shared
 * updateSignal lock until TryUpdate wakes it. Wake-ups come from the fixed-rate timer, from
 * connectivity broadcasts and from onCreate. update compares the server's version for the stored
 * language with the App_Version table and diffs local and server record ids. It downloads and
 * unzips each new message into a folder named by its record id, then commits the rows in one
 * transaction and deletes obsolete folders. The updateStarted flag is shared by the worker and the
 * receiver.
 */
package skf.catalogue;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.soltador.analytics.SKFAnalytics;
import com.garvonex.Database.DatabaseHelper;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PTPService extends Service {

    /**
     * UPDATE_INTERVAL defined in Milliseconds (12 hours)
     */
    static final int UPDATE_INTERVAL = 12 * 60 * 60 * 1000;

    /**
     * Shared by every database method; each one reassigns it from the helper and closes it before
     * returning, so no method relies on it staying open.
     */
    private static SQLiteDatabase myDataBase;
    /**
     * Monitor that the worker waits on and TryUpdate notifies. A notify that arrives while the
     * worker is inside update finds no waiter and is not remembered.
     */
    private static final Object updateSignal = new Object();
    private DatabaseHelper databaseHelper;
    /**
     * Scheduled in onStartCommand and cancelled in onDestroy.
     */
    private Timer timer = new Timer();
    /**
     * True while a pass is running and still true after a pass that succeeded; it is reset to
     * false only when no network is found or a step fails. While it is true, connectivity
     * broadcasts do not wake the worker.
     */
    boolean updateStarted = false;
    /**
     * Base for every request and for each download path; item paths are appended to it with no
     * separator added.
     */
    String serviceURL = "http://ads.catalogue.example"; //Production server

    /**
     * Started once in onCreate; its loop never exits, so it keeps running independently of the
     * service's lifecycle methods.
     */
    Thread updateThread = new Thread(new Runnable() {
        @Override
        public void run() {
            // The first pass runs as soon as the thread starts, so it does not depend on the
            // notify sent by onCreate, which may arrive before the thread is waiting.
            while (true) {
                if(isNetworkAvailable()) {
                    // set first, so a failed update's reset to false lets a network change retry
                    updateStarted = true;
                    PTPService.this.update();
                }
                else
                {
                    updateStarted = false;
                }

                synchronized (updateSignal) {
                    try {
                        // wait releases the lock until notified; an interrupt is only reported,
                        // after which the loop runs another pass.
                        updateSignal.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        SKFAnalytics.Service.INSTANCE.trackHandledError(e);
                    }
                }
            }
        }
    });

    /**
     * Registered for CONNECTIVITY_ACTION in onStartCommand; it wakes the worker only when the last
     * pass found no network or failed.
     */
    BroadcastReceiver networkStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w("Network Listener", "Network Type Changed");
            if(!updateStarted)
            {
                TryUpdate();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The helper is built on the application context because it is used from the worker thread
        // for the lifetime of the service.
        databaseHelper = new DatabaseHelper(this.getApplicationContext());
        // The thread must exist before TryUpdate, since notify only reaches a thread already
        // waiting on updateSignal.
        updateThread.start();
        TryUpdate();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onStartCommand.
        unregisterReceiver(networkStateReceiver);
        // Stops further timer wake-ups; the worker thread itself is left waiting on updateSignal.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start request: it schedules another fixed-rate task on the same timer and
        // registers the receiver again. START_STICKY asks the system to recreate the service if it
        // is killed.
        scheduleRepeatedUpdates();
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkStateReceiver, filter);
        return START_STICKY;
    }

    /**
     * Wakes the worker if it is waiting. Only the worker waits on updateSignal, so notify rather
     * than notifyAll is enough.
     */
    public void TryUpdate() {
        synchronized (updateSignal) {
            updateSignal.notify();
        }
    }

    public void update()
    {


        int serverVersion = 0;
        // The language id comes from the "Language" preferences under key "lng", defaulting to 1;
        // every request and table row in this pass uses it.
        int languageId = getSharedPreferences("Language", MODE_PRIVATE).getInt("lng", 1);
        boolean needToUpdate;
        JSONObject jsonObject;

        try {
            jsonObject = getJson(serviceURL + "/Service/GetAppVersion?appId=1&lngId=" + languageId);
            // getJson returns null on any network or parse failure; clearing the flag lets the
            // next connectivity change retry.
            if (jsonObject != null) {
                // A missing VersionNumber throws JSONException, which is handled like a failed
                // request.
                serverVersion = jsonObject.getInt("VersionNumber");
            } else {
                updateStarted = false;
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            updateStarted = false;
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
            return;
        }

        // True only when the server version is strictly greater than the stored one. Server 5 with
        // local 4 updates; server 4 with local 4 does not.
        needToUpdate = checkVersion(serverVersion, languageId);

        ArrayList<Integer> local_Ids = new ArrayList<>();
        ArrayList<Integer> server_Ids = new ArrayList<>();
        ArrayList<Integer> obsoleted_Ids = new ArrayList<>();
        ArrayList<Integer> downloadUrls_Ids = new ArrayList<>();

        if (needToUpdate) {
            local_Ids = getLocal_Ids();
            // A null list means the id list could not be read, while an empty list means the
            // server holds no messages for this language; the two are handled differently.
            server_Ids = GetAppLngMessageIdList(languageId); //values returned from the webservice
            if (server_Ids == null) {
                //the list could not be read: keep the stored messages
                updateStarted = false;
                return;
            }
            // On this path the App_Version rows are reset to 0 and the new server version is not
            // stored, so each later pass repeats the check and the wipe.
            if (server_Ids.size() == 0) {
                //no message exist for this language
                //in situation data deleted from server
                //wipe the app data and message files.
                boolean deleted = deleteAllData();
                if (deleted) {
                    File dir = getFilesDir();
                    // Every entry in the app's files directory is removed, not only message
                    // folders.
                    String[] chld = dir.list();
                    for (String file : chld) {
                        File f = new File(dir, file);
                        if (f.isDirectory()) {
                            // A folder's files are deleted first because File.delete removes only
                            // empty directories; only one level is cleared.
                            File[] files = f.listFiles();
                            for (File file1 : files) {
                                file1.delete();
                            }
                        }
                        f.delete();
                    }
                }
            } else {
                //proceed with update
                compareIds(local_Ids, server_Ids, downloadUrls_Ids, obsoleted_Ids);
                ArrayList<WebServiceData> list = new ArrayList<>();
                // With nothing new to download, list stays empty, but saveData still runs below to
                // store the version and drop obsolete rows.
                if (downloadUrls_Ids.size() != 0) {

                    try {
                        // Posts only the ids missing locally and reads back each one's path,
                        // record id, language, version and dates.
                        jsonObject = getJsonPost(downloadUrls_Ids);
                        if (jsonObject != null) {
                            JSONArray jsonArray = jsonObject.getJSONArray("messagesList");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                WebServiceData data = new WebServiceData();
                                JSONObject o = jsonArray.getJSONObject(i);
                                data.setPath(o.getString("Path"));
                                data.setMessageId(o.getInt("MessageID"));
                                data.setRecordId(o.getInt("ID"));
                                data.setLanguageId(o.getInt("LngID"));
                                data.setVersionId(o.getInt("Version"));
                                //if no record then no set of data!
                                //empty date much nicer then with wrong data

                                //Date Parsing Format
                                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
                                try {

                                    // Either date may be empty and is then left unset. When both
                                    // are present and StartDate fails to parse, EndDate is not
                                    // parsed either. The item is still added with its dates unset.
                                    if(o.getString("StartDate").length() != 0 && o.getString("ExpirationDate").length() !=0) {
                                        data.setStartDate(dateFormat.parse(o.getString("StartDate")));
                                        data.setEndDate(dateFormat.parse(o.getString("ExpirationDate")));
                                    } else {
                                        if (o.getString("StartDate").length() !=0) {
                                            data.setStartDate(dateFormat.parse(o.getString("StartDate")));
                                        }
                                        if (o.getString("ExpirationDate").length() !=0) {
                                            data.setEndDate(dateFormat.parse(o.getString("ExpirationDate")));
                                        }
                                    }
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                    SKFAnalytics.Service.INSTANCE.trackHandledError(e);
                                }
                                list.add(data);
                            }
                        } else {
                            // Returning before saveData leaves the stored version unchanged, so
                            // the next pass fetches the same ids again.
                            updateStarted = false;
                            return;
                        }
                        try {

                            for (int i = 0; i < list.size(); i++) {
                                String urlString = serviceURL + list.get(i).Path;
                                URL url = new URL(urlString);
                                try {
                                    // The record id names both the downloaded <id>.zip in the
                                    // files directory and the folder it is unpacked into.
                                    String filename = Integer.toString(list.get(i).RecordId);
                                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                                    File downFile = new File(getApplicationContext().getFilesDir(), filename + ".zip");
                                    FileOutputStream fos = new FileOutputStream(downFile);
                                    InputStream is = connection.getInputStream();
                                    byte[] buffer = new byte[1024];
                                    int len1 = 0;
                                    // read returns -1 at end of stream; copying stops on any
                                    // non-positive count.
                                    while ((len1 = is.read(buffer)) > 0) {
                                        fos.write(buffer, 0, len1);
                                    }
                                    fos.flush();
                                    is.close();
                                    fos.close();
                                    // The zip is deleted only when unpacking succeeded; a failed
                                    // unpack leaves the zip on disk and the loop moves on to the
                                    // next item.
                                    if (unpackZip(getApplicationContext().getFilesDir().toString(), filename, filename)) {
                                        File dir = getFilesDir();
                                        File file = new File(dir, filename + ".zip");
                                        file.delete();
                                    }
                                } catch (IOException e) {
                                    // One failed download stops the whole pass before saveData.
                                    // Folders already unpacked stay on disk, while the version and
                                    // rows stay old, so the next pass downloads every missing id
                                    // again.
                                    e.printStackTrace();
                                    updateStarted = false;
                                    SKFAnalytics.Service.INSTANCE.trackHandledError(e);
                                    return;
                                }
                            }
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                            updateStarted = false;
                            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
                            return;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        updateStarted = false;
                        SKFAnalytics.Service.INSTANCE.trackHandledError(e);
                        return;
                    }
                }

                //there can be also situation when no data available from server at all
                boolean saved = saveData(serverVersion, list, obsoleted_Ids, languageId);
                if (saved) {
                    File dir = getFilesDir();
                    String[] chld = dir.list();
                    for (String file : chld) {
                        for (int i = 0; i < obsoleted_Ids.size(); i++) {
                            try {
                                // Folder names are record ids. A name that is not a number, such
                                // as 12.zip, throws NumberFormatException, and the break moves on
                                // to the next directory entry.
                                if (Integer.parseInt(file) == obsoleted_Ids.get(i)) {
                                    File f = new File(dir, file);
                                    if (f.isDirectory()) {
                                        File[] files = f.listFiles();
                                        for (File file1 : files) {
                                            file1.delete();
                                        }
                                    }
                                    f.delete();
                                }
                            } catch (NumberFormatException n) {
                                // not a message folder, skip to the next file
                                break;
                            }
                        }
                    }
                }

            }
        }
        //there is no messages available for this app-id, so remove everything

        if (serverVersion == 0) {
            // This runs whether or not the block above did; a server version of 0 clears the
            // database and every file.
            boolean deleted = deleteAllData();
            if (deleted) {
                File dir = getFilesDir();
                String[] chld = dir.list();
                for (String file : chld) {
                    File f = new File(dir, file);
                    if (f.isDirectory()) {
                        File[] files = f.listFiles();
                        for (File file1 : files) {
                            file1.delete();
                        }
                    }
                    f.delete();
                }
            }
        }
    }

    /**
     * Clears all message rows and sets Version to 0 on every App_Version row. It returns false if
     * any step throws, in which case the transaction is rolled back.
     */
    public boolean deleteAllData() {
        myDataBase = databaseHelper.getWritableDatabase();
        try {
            myDataBase.beginTransaction();
            myDataBase.delete("Language_Message", null, null);
            ContentValues updatedValues = new ContentValues();
            Cursor cursor1 = myDataBase.query("App_Version", new String[]{"LngId", "Version"}, null, null, null, null, null);
            cursor1.moveToFirst();
            // The update has no where clause, so each iteration sets every row to 0; the loop just
            // repeats that once per row.
            while (!cursor1.isAfterLast()) {
                updatedValues.put("Version", 0);
                myDataBase.update("App_Version", updatedValues, null, null);
                cursor1.moveToNext();
            }
            cursor1.close();
            myDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            // Ending without setTransactionSuccessful rolls the changes back; the finally block
            // checks inTransaction so the transaction is not ended twice.
            myDataBase.endTransaction();
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
            return false;
        } finally {
            if (myDataBase.inTransaction())
                myDataBase.endTransaction();
            // Closing both the database and the helper means the next method opens a fresh
            // connection.
            myDataBase.close();
            databaseHelper.close();
        }
        return true;
    }

    /**
     * Stores the server version for this language, inserts the new message rows, deletes obsolete
     * rows and zeroes the version of every other language, all in one transaction. Any exception
     * rolls all of it back and returns false.
     */
    public boolean saveData(int serverVersion, ArrayList<WebServiceData> list, ArrayList<Integer> obsoleted_Ids, int languageId) {
        myDataBase = databaseHelper.getWritableDatabase();
        try {
            myDataBase.beginTransaction();
            ContentValues values = new ContentValues();
            values.put("Version", serverVersion);
            // If App_Version has no row for this language, nothing is updated and no row is
            // inserted.
            myDataBase.update("App_Version", values, "LngId=" + languageId, null);
            for (int i = 0; i < list.size(); i++) {
                ContentValues rowValues = new ContentValues();
                rowValues.put("LngId", list.get(i).LanguageId);
                rowValues.put("RecordId", list.get(i).RecordId);
                rowValues.put("MessageId", list.get(i).MessageId);
                SimpleDateFormat dateFormat=new SimpleDateFormat("dd/MM/yyyy");
                // Dates are written back as dd/MM/yyyy strings, and an unset date is simply left
                // out of the row.
                if(list.get(i).StartDate !=null && list.get(i).EndDate !=null) {
                    rowValues.put("StartDate", dateFormat.format(list.get(i).StartDate));
                    rowValues.put("EndDate", dateFormat.format(list.get(i).EndDate));
                } else {
                     if (list.get(i).StartDate != null) {
                        rowValues.put("StartDate", dateFormat.format(list.get(i).StartDate));
                    }
                    if (list.get(i).EndDate != null) {
                        rowValues.put("EndDate", dateFormat.format(list.get(i).EndDate));
                    }
                }
                myDataBase.insert("Language_Message", null, rowValues);
            }
            for (int i = 0; i < obsoleted_Ids.size(); i++) {
                myDataBase.delete("Language_Message", "RecordId=" + obsoleted_Ids.get(i), null);
            }
            // Zeroing the other languages forces a full check after the language preference
            // changes. If languages 1 and 2 both stand at 3 and language 1 is saved at 4, language
            // 2 drops to 0, so any positive server version for it triggers an update.
            Cursor cursor1 = myDataBase.query("App_Version", new String[]{"LngId", "Version"}, "LngId !=" + languageId, null, null, null, null);
            cursor1.moveToFirst();
            while (!cursor1.isAfterLast()) {
                // reset the version of every other language
                values.put("Version", 0);
                myDataBase.update("App_Version", values, "LngId=" + cursor1.getInt(0), null);
                cursor1.moveToNext();
            }
            cursor1.close();
            myDataBase.setTransactionSuccessful();
        } catch (Exception e) {
            myDataBase.endTransaction();
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
            return false;
        } finally {
            if (myDataBase.inTransaction())
                myDataBase.endTransaction();
            myDataBase.close();
            databaseHelper.close();
        }
        return true;
    }

    /**
     * Fills the two output lists in place. With local [1,2,3] and server [2,3,4], obsolete_id gets
     * [1] and tobe_downloaded_id gets [4].
     */
    public void compareIds(ArrayList<Integer> local, ArrayList<Integer> server, ArrayList<Integer> tobe_downloaded_id, ArrayList<Integer> obsolete_id) {
        for (int i = 0; i < local.size(); i++) {
            if (!server.contains(local.get(i))) {
                obsolete_id.add(local.get(i));
            }
        }
        for (int i = 0; i < server.size(); i++) {
            if (!local.contains(server.get(i))) {
                tobe_downloaded_id.add(server.get(i));
            }
        }
    }

    /**
     * Extracts PATH/zipname.zip into PATH/fileName, creating the folder if needed, and returns
     * false on any IOException.
     */
    private boolean unpackZip(String PATH, String zipname, String fileName) {
        InputStream is;
        ZipInputStream zis;
        try {
            is = new FileInputStream(PATH + "/" + zipname + ".zip");
            zis = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze;
            byte[] buffer = new byte[1024];
            int count;
            File direct = new File(PATH + "/" + fileName);
            if (!direct.exists()) {
                direct.mkdirs(); //directory is created;
            }
            // The trailing separator keeps a sibling folder whose name merely begins with the same
            // text from passing the prefix test.
            String directPath = direct.getCanonicalPath() + File.separator;
            while ((ze = zis.getNextEntry()) != null) {
                String filename = ze.getName();
                // skip entries that would be written outside the target folder
                if (!new File(direct, filename).getCanonicalPath().startsWith(directPath)) {
                    zis.closeEntry();
                    continue;
                }
                FileOutputStream fout = new FileOutputStream(PATH + "/" + fileName + "/" + filename);
                while ((count = zis.read(buffer)) != -1) {
                    fout.write(buffer, 0, count);
                }
                fout.flush();
                fout.close();
                zis.closeEntry();
            }
            zis.close();
        } catch (IOException e) {
            e.printStackTrace();
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
            return false;
        }
        return true;
    }


    /**
     * True only when an active network exists and reports itself connected.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    private void scheduleRepeatedUpdates() {
        // A delay of 0 wakes the worker at once, then again every UPDATE_INTERVAL; fixed-rate
        // scheduling catches up runs that were delayed.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                PTPService.this.TryUpdate();
            }
        }, 0, UPDATE_INTERVAL);
    }

    //reading version number stored in the database
    public boolean checkVersion(int version, int languageId) {
        // Returns true when the given server version exceeds the stored version for this language.
        myDataBase = databaseHelper.getReadableDatabase();
        Cursor cursor = myDataBase.query("App_Version", new String[]{"Version"}, "LngId=" + languageId, null, null, null, null);
        int localversion = 0;
        cursor.moveToFirst();
        // Keeps the last row's value. With no row the local version stays 0, so any positive
        // server version asks for an update.
        while (!cursor.isAfterLast()) {
            localversion = cursor.getInt(0);
            cursor.moveToNext();
        }
        cursor.close();
        // The helper is closed only when no update is needed; when one is, update goes on to use
        // it through getLocal_Ids.
        myDataBase.close();
        if (version > localversion) {
            //update required
            return true;
        } else {
            //update not required
            databaseHelper.close();
        }
        return false;
    }

    /**
     * Returns the server's record ids for the language, an empty list when the array is empty, or
     * null when the request or parsing fails.
     */
    public ArrayList<Integer> GetAppLngMessageIdList(int lng_Id) {
        ArrayList<Integer> list = new ArrayList<>();
        JSONObject jsonObject = getJson(
                serviceURL + "/Service/GetAppLngMessageIdList?appId=1&lngId=" + lng_Id);
        if (jsonObject != null) {
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("listALM_Ids");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getInt(i));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                SKFAnalytics.Service.INSTANCE.trackHandledError(e);
                return null;
            }
        } else {
            return null;
        }
        return list;
    }

    // Reading Ids from local database Record Id
    public ArrayList<Integer> getLocal_Ids() {
        ArrayList<Integer> list = new ArrayList<>();
        // Returns every RecordId in Language_Message across all languages, not only the current
        // one.
        myDataBase = databaseHelper.getReadableDatabase();
        Cursor cursor = myDataBase.query("Language_Message", new String[]{"RecordId"}, null, null, null, null, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            list.add(cursor.getInt(0));
            cursor.moveToNext();
        }
        cursor.close();
        databaseHelper.close();
        return list;
    }

    /**
     * Sends a GET and parses the body as one JSON object, returning null whenever the request, the
     * read or the parse fails.
     */
    public JSONObject getJson(String url) {
        InputStream is = null;
        HttpClient httpclient = new DefaultHttpClient();
        String jsonResult;
        HttpGet httpGet = new HttpGet(url);
        try {
            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            Log.e("[GET REQUEST]", "Network exception");
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
        }

        try {
            // If the request failed, is is null, so this throws; the catch sets an empty body,
            // whose parse fails and yields null.
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");

            }
            Objects.requireNonNull(is).close();
            jsonResult = sb.toString();

        } catch (Exception e) {
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
            jsonResult="";
        }
        try {
            return new JSONObject(jsonResult);
        } catch (JSONException e) {
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
        }
        return null;
    }


    /**
     * Posts the ids as a form and parses the reply the same way as getJson, including returning
     * null on any failure.
     */
    public JSONObject getJsonPost(ArrayList<Integer> list) {
        InputStream is = null;
        HttpClient httpClientPost = new DefaultHttpClient();
        String jsonResult;
        HttpPost httpPost = new HttpPost(serviceURL + "/Service/GetMessagesList");
        try {
            List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
            for (int i = 0; i < list.size(); i++) {
                // Each id becomes a repeat of the same key, so ids [7, 9] are sent as
                // ALM_Ids=7&ALM_Ids=9.
                nameValuePairs.add(new BasicNameValuePair("ALM_Ids", list.get(i).toString()));
            }
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse response = httpClientPost.execute(httpPost);
            HttpEntity entity = response.getEntity();
            is = entity.getContent();
        } catch (Exception e) {
            System.out.println("Exp=" + e);
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            Objects.requireNonNull(is).close();
            jsonResult = sb.toString();

        } catch (Exception e) {
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
            jsonResult="";
        }
        try {
            return new JSONObject(jsonResult);
        } catch (JSONException e) {
            SKFAnalytics.Service.INSTANCE.trackHandledError(e);
        }
        return null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so the service is used only as a started service.
        return null;
    }

}
