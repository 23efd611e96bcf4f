/*
 * Process-wide singleton over SimpleStorage internal storage that saves string lists as one text
 * file and saves raw byte arrays. Each list item is prefixed with ";", so ["a","b"] is stored as
 * ";a;b", and reading strips the first divider and splits on the rest. Every save deletes any
 * existing file before creating it again.
 */
package messenger.messenger.messenger.free.Utils.Storage;

import android.content.Context;

import com.sromku.simple.storage.SimpleStorage;
import com.sromku.simple.storage.Storage;

import java.util.ArrayList;

public class DataStorage {

    private static final String DIVIDER_STRING = ";";
    private static final String EMPTY_STRING = "";
    private static DataStorage sDataStorage;
    private Storage mStorage;
    private Context mContext;

    private DataStorage(Context context){
        mContext = context;
        mStorage = SimpleStorage.getInternalStorage(mContext);
    }

    /**
     * The first call creates the instance with the application context, and later calls ignore the
     * context they pass.
     */
    public static DataStorage get(Context context){
        if(sDataStorage == null){
            sDataStorage = new DataStorage(context.getApplicationContext());
        }
        return sDataStorage;
    }

    public ArrayList<String> getDataList(String directoryName, String fileName) {
        ArrayList<String> restoringList = new ArrayList<>();
        String storageString = loadStorageString(directoryName, fileName);

        //empty string check
        if(!storageString.equals(EMPTY_STRING)) {
            // Dropping the leading ";" keeps split from producing an empty first item: ";a;b"
            // becomes "a;b", then [a, b]. An item that contains ";" comes back as several items.
            String[] parsedItems = storageString.substring(DIVIDER_STRING.length()).split(DIVIDER_STRING);
            for (String app : parsedItems) {
                restoringList.add(app);
            }
        }

        return restoringList;
    }

    public void saveDataList(String directoryName, String fileName,
                             ArrayList<String> listToSave) {
        if (mStorage.isFileExist(directoryName, fileName))
            mStorage.deleteFile(directoryName, fileName);

        // An empty list is saved as an empty string, which getDataList reads back as an empty
        // list.
        mStorage.createFile(directoryName, fileName, createStringToSaveList(listToSave));
    }

    private String createStringToSaveList(ArrayList<String> stringsToStore){
        String storageString = EMPTY_STRING;
        for (String string : stringsToStore) {
            storageString = storageString.concat(DIVIDER_STRING + string);
        }
        return storageString;
    }

    public void saveKeyValuesList(String directoryName, String fileName,
                                      ArrayList<String> listToSave) {
        if (mStorage.isFileExist(directoryName, fileName))
            mStorage.deleteFile(directoryName, fileName);

        mStorage.createFile(directoryName, fileName, createStringToSaveKeyValueList(listToSave));
    }

    private String createStringToSaveKeyValueList(ArrayList<String> stringsToStore){
        String storageString = EMPTY_STRING;
        for (String string : stringsToStore) {
            // Only items with text after a ":" are kept: "app:3" is saved, while "app" and "app:"
            // both split into one token and are dropped.
            String[] tokens = string.split(":");

            if(tokens.length > 1)
                storageString = storageString.concat(DIVIDER_STRING + string);
        }
        return storageString;
    }

    private String loadStorageString(String directoryName,String fileName){
        String loadedString = EMPTY_STRING;

        // A missing file reads as the empty string, which getDataList treats as an empty list.
        if (mStorage.isFileExist(directoryName, fileName)) {
            loadedString = mStorage.readTextFile(directoryName, fileName);
        }
        return loadedString;
    }

    public void saveByteArray(byte[] array, String directoryName, String fileName){
        // Unlike the list saves, this creates the directory first if it does not exist.
        if(!mStorage.isDirectoryExists(directoryName)){
            mStorage.createDirectory(directoryName);
        }

        if(mStorage.isFileExist(directoryName, fileName))
            mStorage.deleteFile(directoryName, fileName);

        mStorage.createFile(directoryName, fileName, array);
    }

    public byte[] loadByteArray(String directoryName, String fileName){
        // Returns null, not an empty array, when the file is absent.
        if (!mStorage.isFileExist(directoryName, fileName)) {
            return null;
        }

        return mStorage.readFile(directoryName, fileName);
    }

    public void removeFile(String directoryName,String fileName){
        mStorage.deleteFile(directoryName, fileName);
    }

    public boolean isFileExist(String directoryName, String fileName) {
        return mStorage.isFileExist(directoryName, fileName);
    }
}
