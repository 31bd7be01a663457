/*
 * Keeps a JSON calendar data set in the app's internal file taqweem_events_data and answers
 * queries about its years and events. The file starts as a copy of the bundled raw resource.
 * initialize copies the resource when the file is missing, or when the bundled version is above
 * the version recorded in SharedPreferences, and then records that version and the file's current
 * year id. updateTaqweem replaces the file with a caller-supplied string. Every read goes through
 * getTaqweemDataFromInternalStorage, which parses the file once and caches it in mRawData, and
 * both writers clear that cache. On errors the getters return null, an empty or partial list, or
 * 0.
 */
package com.veldelio.taqweem.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.veldelio.taqweem.R;
import com.veldelio.taqweem.model.TaqweemEvent;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The methods expect a top-level object with an int "version", an int "current_year_id", a
 * "yearTitles" array of strings and a "years" array whose entries hold an "events" array of
 * objects with title, day, dateH and dateM. A year id is an index that is used both in yearTitles
 * and in years.
 */
public class TaqweemParser
{
    /**
     * Set on the first successful parse and returned on later calls, so the file is not read again
     * until a new file is written.
     */
    private static JSONObject mRawData;

    public static void initialize(Context context)
    {
        // Reads 0 when no version has been stored yet, so on a first run any bundled version above
        // 0 counts as newer.
        int onlineVersion = getTaqweemVersionFromPrefs(context);

        //get the json version
        int rawVersion = getTaqweemVersionFromRawFile(context);

        File yearDataFile = context.getFileStreamPath("taqweem_events_data");
        if (!yearDataFile.exists())
        {
            Timber.w("no raw files in internal storage, moving them now...");
            writeRawFileToInternalStorage(context);
            // The version and year id are recorded even when the copy failed. The failed copy
            // deletes the file, so the next call finds it missing and copies again. The year id
            // read then finds no file and falls back to 0.
            setTaqweemVersionInPrefs(context, rawVersion);
            setCurrentYearIdInPref(context, getCurrentYearIdFromInternalStorage(context));
        }
        else
        {
            // Example: prefs 2 and bundle 3 means the file is overwritten. With equal versions, or
            // a bundle older than a file that updateTaqweem wrote, the stored file is kept.
            if (rawVersion > onlineVersion)
            {
                Timber.w("there is a new version of the raw file, will try to update it now...");
                writeRawFileToInternalStorage(context);
                setTaqweemVersionInPrefs(context, rawVersion);
                // This replaces any year the user had chosen with the current_year_id of the new
                // file.
                setCurrentYearIdInPref(context, getCurrentYearIdFromInternalStorage(context));
            }
            else
                Timber.i("json file is already moved to Internal Storage.");
        }
    }

    public static String[] getYearTitles(Context context)
    {
        try
        {
            // If the file could not be read, this gets an empty object, and getJSONArray throws
            // JSONException, so the method returns null.
            JSONArray yearTitlesArray = getTaqweemDataFromInternalStorage(context).getJSONArray("yearTitles");
            String[] yearTitles = new String[yearTitlesArray.length()];
            for (int i = 0; i < yearTitlesArray.length(); i++)
                yearTitles[i] = Helper.toArabic(context, String.format(context.getString(R.string.dialog_chooser_list_item_name), yearTitlesArray.getString(i)));
            return yearTitles;
        }
        catch (JSONException e)
        {
            Timber.e("Json Exception !");
            e.printStackTrace();
            return null;
        }
    }

    public static String[] getYearIDs(Context context)
    {
        try
        {
            // Only the length of yearTitles is used. The ids are the positions, which
            // getEventsList and getEvent use as indexes into "years".
            JSONArray yearTitlesArray = getTaqweemDataFromInternalStorage(context).getJSONArray("yearTitles");
            String[] yearIDs = new String[yearTitlesArray.length()];
            for (int i = 0; i < yearTitlesArray.length(); i++)
                yearIDs[i] = String.valueOf(i);
            return yearIDs;
        }
        catch (JSONException e)
        {
            Timber.e("Json Exception !");
            e.printStackTrace();
            return null;
        }
    }

    public static String getYearTitle(Context context, int YearId)
    {
        String yearTitle = null;
        try
        {
            // A missing key or an index outside the array raises JSONException, so the method
            // returns null.
            yearTitle = getTaqweemDataFromInternalStorage(context).getJSONArray("yearTitles").getString(YearId);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        return yearTitle;
    }

    /**
     * Reads the id that setCurrentYearIdInPref stores. When the key is absent, it falls back to
     * current_year_id from the stored file.
     */
    public static String getCurrentYearID(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.veldelio.taqweeem", Context.MODE_PRIVATE);
        // Java evaluates the default argument before the lookup, so the file is read on every call
        // even when the key exists.
        return String.valueOf(prefs.getInt("taqweem_current_year_id", getCurrentYearIdFromInternalStorage(context)));
    }

    public static void setCurrentYearIdInPref(Context context, int id)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.veldelio.taqweeem", Context.MODE_PRIVATE).edit();
        editor.putInt("taqweem_current_year_id", id);
        // commit writes synchronously, so the value is stored before the method returns. Its
        // boolean result is not checked.
        editor.commit();
    }

    public static ArrayList<TaqweemEvent> getEventsList(Context context, int YearId)
    {
        ArrayList<TaqweemEvent> events = new ArrayList<TaqweemEvent>();
        JSONArray eventsArray = null;
        try
        {
            // Selects years[YearId].events. The same index rule as getYearIDs applies.
            eventsArray = ((JSONObject) getTaqweemDataFromInternalStorage(context).getJSONArray("years").get(YearId)).getJSONArray("events");

            for (int i = 0; i < eventsArray.length(); i++)
            {
                String title = eventsArray.getJSONObject(i).getString("title");
                String day = eventsArray.getJSONObject(i).getString("day");
                String dateH = eventsArray.getJSONObject(i).getString("dateH");
                String dateM = eventsArray.getJSONObject(i).getString("dateM");
                // If a later entry lacks a field, the JSONException ends the loop, and the events
                // added before it are still returned. The result is never null.
                events.add(new TaqweemEvent(title, day, dateH, dateM));
            }
        }
        catch (JSONException e)
        {
            Timber.e("Json Exception !");
            e.printStackTrace();
        }

        return events;
    }

    public static TaqweemEvent getEvent(Context c, int YearId, int EventId)
    {
        try
        {
            JSONObject jsonYear = (JSONObject) getTaqweemDataFromInternalStorage(c).getJSONArray("years").get(YearId);
            JSONArray jsonEventsArray = jsonYear.getJSONArray("events");
            JSONObject jsonEvent = (JSONObject) jsonEventsArray.get(EventId);

            String title = jsonEvent.getString("title");
            String day = jsonEvent.getString("day");
            String dateH = jsonEvent.getString("dateH");
            String dateM = jsonEvent.getString("dateM");

            return new TaqweemEvent(title, day, dateH, dateM);
        }
        catch (JSONException e)
        {
            Timber.e("Json Exception !");
            e.printStackTrace();
        }
        // Reached only after a JSONException, for example a missing field or an index out of
        // range.
        return null;
    }

    public static int getTaqweemVersionFromPrefs(Context context)
    {
        SharedPreferences prefs = context.getSharedPreferences("com.veldelio.taqweeem", Context.MODE_PRIVATE);
        return prefs.getInt("taqweem_version", 0);
    }

    private static int getTaqweemVersionFromRawFile(Context context)
    {
        InputStream resourceReader = context.getResources().openRawResource(R.raw.taqweem_data);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int version = 0;
        try
        {
            // Reads the resource one byte at a time. buffer.toString decodes with the platform
            // default charset.
            for (int c = resourceReader.read(); c != -1; c = resourceReader.read()) {
                buffer.write(c);
            }
            // Close the InputStream
            resourceReader.close();

            // Read the version from the raw data
            JSONObject rawData = new JSONObject(buffer.toString());
            // The version stays 0 when the resource cannot be read or has no int "version".
            version = rawData.getInt("version");
        }
        catch (IOException e)
        {
            e.printStackTrace();
        } catch (JSONException e)
        {
            Timber.e("IO Exception !");
            e.printStackTrace();
        }

        return version;
    }

    private static int getTaqweemVersionFromInternalStorage(Context c)
    {
        int version = 0;

        File yearDataFile = c.getFileStreamPath("taqweem_events_data");

        try
        {
            FileInputStream is = new FileInputStream(yearDataFile);
            // The size from available() is taken as the whole file length, and one read fills the
            // buffer.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String jObject = new String(buffer, "utf-8");
            JSONObject reader = new JSONObject(jObject);
            version = reader.getInt("version");
        }
        catch (IOException e)
        {
            Timber.e("Json Exception !");
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            Timber.e("IO Exception !");
            e.printStackTrace();
        }

        return version;
    }

    private static int getCurrentYearIdFromInternalStorage(Context c)
    {
        int currentYearId = 0;

        File yearDataFile = c.getFileStreamPath("taqweem_events_data");

        try
        {
            FileInputStream is = new FileInputStream(yearDataFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String jObject = new String(buffer, "utf-8");
            JSONObject reader = new JSONObject(jObject);
            // The id stays 0 when the file is missing or has no int "current_year_id", which makes
            // year 0 the fallback.
            currentYearId = reader.getInt("current_year_id");
        }
        catch (IOException e)
        {
            Timber.e("Json Exception !");
            e.printStackTrace();
        }
        catch (JSONException e)
        {
            Timber.e("IO Exception !");
            e.printStackTrace();
        }

        return currentYearId;
    }

    private static void setTaqweemVersionInPrefs(Context context, int version)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences("com.veldelio.taqweeem", Context.MODE_PRIVATE).edit();
        editor.putInt("taqweem_version", version);
        editor.commit();
    }

    public static boolean updateTaqweem(Context c, String data)
    {

        Timber.i("updating taqweem data...");
        File file = c.getFileStreamPath("taqweem_events_data");

        try
        {
            // FileWriter truncates the file first and encodes with the platform default charset.
            BufferedWriter writer = new BufferedWriter(new FileWriter(file));
            try
            {
                writer.write(data);
            }
            finally
            {
                writer.close();
                // The cache is cleared even if the write threw, so later reads parse whatever is
                // now on disk.
                mRawData = null;
            }
            // The data is not parsed before it is written. If it is not valid JSON, both prefs are
            // set to 0 and true is still returned. The next initialize then sees any bundled
            // version above 0 and restores the bundle.
            setTaqweemVersionInPrefs(c, getTaqweemVersionFromInternalStorage(c));
            setCurrentYearIdInPref(c, getCurrentYearIdFromInternalStorage(c));
            return true;
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        Timber.i("Unable to update taqweem data...");
        return false;
    }

    /**
     * Returns an empty object if the file cannot be read or parsed and nothing is cached yet, so
     * the getters find no data; the next call tries again.
     */
    public static JSONObject getTaqweemDataFromInternalStorage(Context c)
    {
        if (mRawData != null)
            return mRawData;

        File eventsDataFile = c.getFileStreamPath("taqweem_events_data");

        try
        {
            FileInputStream is = new FileInputStream(eventsDataFile);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            String jObject = new String(buffer, "utf-8");
            // mRawData is only assigned after a successful parse.
            mRawData = new JSONObject(jObject);

        } catch (IOException e)
        {
            Timber.e("Json Exception !");
            e.printStackTrace();
        } catch (JSONException e)
        {
            Timber.e("IO Exception !");
            e.printStackTrace();
        }

        return mRawData != null ? mRawData : new JSONObject();
    }

    /**
     * Writes the object in the appropriate raw file to the internal memory
     *
     * @param context context used to open the raw resource and the output file
     *
     */
    private static void writeRawFileToInternalStorage(Context context)
    {
        Timber.i("writing json file to Internal Storage");
        FileOutputStream fos = null;

        try (InputStream in = context.getResources().openRawResource(R.raw.taqweem_data))
        {
            // MODE_PRIVATE replaces any existing file. On an error the partial file is deleted, so
            // the next start copies the bundle again.
            fos = context.openFileOutput("taqweem_events_data", Context.MODE_PRIVATE);
            // The bundled resource is closed by try-with-resources. The output stream is closed in
            // the finally block.
            copyFile(fos, in);
            Timber.i("json file is written to Internal Storage Successfully!");
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Timber.e(e, "Error writing json file to Internal Storage...");
            context.deleteFile("taqweem_events_data");
        }
        catch (Exception e)
        {
            Timber.e(e, "Error writing json file to Internal Storage...");
            e.printStackTrace();
            context.deleteFile("taqweem_events_data");
        }
        finally
        {
            // The cache is cleared on success and on failure alike, because the file on disk has
            // changed or was deleted.
            mRawData = null;
            if (fos != null)
            {
                try {
                    Timber.i("Trying to close the file stream...");
                    fos.close();
                } catch (IOException ioe)
                {
                    Timber.i("IOException while trying to close the file stream...");
                    ioe.printStackTrace();
                }
            }
        }
    }

    protected static void copyFile(OutputStream fos, InputStream in) throws IOException
    {
        byte[] buf = new byte[1024];
        int len;
        // Copies in chunks of up to 1024 bytes. Example: 2500 bytes are written as 1024, 1024 and
        // 452, and then read returns -1. Neither stream is closed here, because the caller owns
        // both.
        while ((len = in.read(buf)) > 0)
        {
            fos.write(buf, 0, len);
        }
    }

}
