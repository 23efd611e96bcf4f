/*
 * Runs one load or one save of a named file in DataStorage's fixed directory on an AsyncTask
 * background thread, then calls an optional listener on the main thread. Constructors that take
 * data set saving mode, and those without data set loading mode. When saving, a byte array is
 * written as is; a string list is saved as a plain list for the last-opened file or as a key-value
 * list for the open-rate file. When loading, the list read back goes to MessengerApps or
 * MostOpenedMessengerApps depending on the file name.
 */
package messenger.messenger.messenger.free.Utils.Storage;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

import messenger.messenger.messenger.free.Listeners.OnFinishedListener;
import messenger.messenger.messenger.free.Model.MessengerApps;
import messenger.messenger.messenger.free.Model.MostOpenedMessengerApps;

public class BgLoaderSaver extends AsyncTask<Void, Void, Void> {

    public static final String DIR_NAME = "Messenger & Video Calls";
    public static final String LAST_OPENED_ADDRESS_FILE = "LastOpened";
    public static final String OPEN_RATE_ADDRESS_FILE = "OpenRate";

    public BgLoaderSaver(Context context, OnFinishedListener listener, String fileName,
                               ArrayList<String> modelClassToSave) {
        mContext = context;
        mOnFinishedListener = listener;
        mFileName = fileName;
        mArrayList = modelClassToSave;
        mSavingMode = true;
    }

    public BgLoaderSaver(Context context, String fileName,
                               ArrayList<String> modelClassToSave) {
        mContext = context;
        mFileName = fileName;
        mArrayList = modelClassToSave;
        mSavingMode = true;
    }

    public BgLoaderSaver(Context context, OnFinishedListener listener, String fileName,
                               byte[] bytes) {
        mContext = context;
        mOnFinishedListener = listener;
        mFileName = fileName;
        mBytes = bytes;
        mSavingMode = true;
    }

    //LOAD
    public BgLoaderSaver(Context context, OnFinishedListener listener, String fileName) {
        mContext = context;
        mOnFinishedListener = listener;
        mFileName = fileName;
        mSavingMode = false;
    }

    public BgLoaderSaver(Context context, String fileName) {
        mContext = context;
        mFileName = fileName;
        mSavingMode = false;
    }

    private Context mContext;
    private OnFinishedListener mOnFinishedListener;
    private boolean mSavingMode;
    private String mFileName;
    private byte[] mBytes;
    private ArrayList<String> mArrayList;

    @Override
    protected Void doInBackground(Void... params) {
        if (mSavingMode) {
            // mBytes is null when a list constructor was used, so this picks the list path over
            // the raw-bytes path.
            if (mBytes == null) {
                // A list with a file name other than the two constants is not written anywhere.
                if (savingLastOpened(mFileName)) {
                    DataStorage.get(mContext).saveDataList(
                            DIR_NAME, mFileName, mArrayList);

                } else if (mFileName.equals(OPEN_RATE_ADDRESS_FILE)) {
                    DataStorage.get(mContext).saveKeyValuesList(
                            DIR_NAME, mFileName, mArrayList);
                }

            } else {
                try {
                    // If the retry below also throws, the exception leaves doInBackground.
                    DataStorage.get(mContext).saveByteArray(mBytes, DIR_NAME, mFileName);
                } catch (RuntimeException rex) {
                    //retry the save once
                    DataStorage.get(mContext).saveByteArray(mBytes, DIR_NAME, mFileName);
                }
            }

        } else {
            // A missing file gives an empty list, and that empty list is still handed on below.
            mArrayList = DataStorage.get(mContext).getDataList(DIR_NAME, mFileName);

            if (mFileName.equals(LAST_OPENED_ADDRESS_FILE)) {
                MessengerApps.get(mContext).loadLastOpenedApps(mArrayList);

            } else if (mFileName.equals(OPEN_RATE_ADDRESS_FILE)) {
                MostOpenedMessengerApps.get(mContext).initMostOpenedApps(mArrayList);
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The listener is cleared after its call, so it fires at most once per task.
        if (mOnFinishedListener != null) {
            mOnFinishedListener.onFinished();
            mOnFinishedListener = null;
        }

        // The context reference is dropped once the task has finished.
        mContext = null;
    }

    private boolean savingLastOpened(String fileName) {
        return fileName.equals(LAST_OPENED_ADDRESS_FILE);
    }
}
