/*
 * Holds at most one pending NotificationEntity, both in memory and as a Java-serialized file, so a
 * banner that could not be shown can be picked up later. The file stays readable when the
 * in-memory copy is gone, such as in a new process. saveEntity replaces whatever is held and
 * writes it out; getEntity hands the entity back once and then clears both copies. Every method
 * catches and logs its own failures, so callers never receive an exception.
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;

import com.yy.pushsvc.util.PushLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ScreenCache implements IScreenCache {

    private static volatile ScreenCache instance = null ;
    private static final String TAG = "ScreenCache";
    private static final String fileName = "NotificationEntity";
    /**
     * In-memory copy, checked before the disk file and set to null by clearCache.
     */
    private NotificationEntity mEntity;

    private ScreenCache(){

    }
    public static IScreenCache getInstance(){
        if(instance == null){

            synchronized(ScreenCache.class){

                if(instance == null){

                    instance = new ScreenCache();

                }

            }

        }

        return instance;

    }

    /**
     * Uses the internal cache dir in every case, so the file stays private to this app. The same
     * path serves save, load and delete.
     */
    private String getDiskCachePath(Context context) {
        String filePath = "";
        try {
            filePath = context.getCacheDir().getPath() + "/" + fileName;
        } catch (Throwable e){
            PushLog.log(TAG, ",getDiskCachePath()," + e);
        }
        return filePath;
    }

    private void saveToDisk(NotificationEntity entity, Context context) {
        ObjectOutputStream os = null;
        FileOutputStream fos = null;
        try {
            // Opening the stream truncates any previous file, so only the latest entity is kept.
            fos = new FileOutputStream(getDiskCachePath(context));
            os = new ObjectOutputStream(fos);
            os.writeObject(entity);
            os.flush();
            os.close();
        } catch (Throwable e){
            PushLog.log(TAG, ",saveToDisk()," + e);
        }
        finally {
            try {
                if (fos != null)
                    fos.close();
                if (os != null)
                    os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private NotificationEntity getEntityFromDisk(Context context) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        NotificationEntity entity=null;
        try {
            fis = new FileInputStream(getDiskCachePath(context));
            ois = new ObjectInputStream(fis);
            // A missing file, an unreadable file or a class that no longer matches the written
            // data all end here: the error is logged and null is returned.
            entity = (NotificationEntity)ois.readObject();
        } catch (Throwable e) {
            PushLog.log(TAG, ",getEntityFromDisk()," + e.toString());

        }
        finally {
            try {
                if (fis != null)
                    fis.close();
                if (ois != null)
                    ois.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }

    private  void clearCache(Context context) {
        try {
            mEntity = null;

            File file = new  File(getDiskCachePath(context));
            File dir = file.getParentFile();
            // Recreating the parent directory here lets the following saveToDisk open its file
            // even if the cache directory was removed.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if(file.exists()) {
                file.delete();
            }
        } catch (Throwable e) {
            PushLog.log(TAG, ",clearCache()," + e);
        }
    }

    @Override
    public  NotificationEntity getEntity(Context context) {
        NotificationEntity e = null;
        if (context == null)
            return null;
        try {
            // Memory wins over disk. Either way the cache is emptied afterwards, so a second call
            // returns null until something is saved again.
            if (mEntity != null)
                e = mEntity;
            else
                e = getEntityFromDisk(context);
            clearCache(context);
        }catch (Throwable error){
            PushLog.log(TAG, ",getEntity(),erro="+error);
        }
        return e;
    }

    @Override
    public  boolean saveEntity(NotificationEntity entity, Context context) {
        try {
            // An entity with the same msgId as the held one counts as already saved: nothing is
            // rewritten and true is returned. Every other path returns false, including a
            // successful save.
            if (mEntity!= null && entity!= null &&mEntity.msgId == entity.msgId)
                return true;

            if (context == null)
                return false;

            // Clearing before storing keeps memory and disk holding the same single entity.
            clearCache(context);
            mEntity=entity;

            saveToDisk(entity, context);

        } catch (Throwable e){
            PushLog.log(TAG, ",saveEntity(),erro="+e);
        }
        return false;
    }
}
