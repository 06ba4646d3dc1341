/*
 * Turns a HashMap into a Base64 string through Java object serialization, and turns such a string
 * back into a map. Both methods are static and catch failures themselves: they log the exception
 * and return null instead of throwing.
 */
package com.privenex.taflib.helpers;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.HashMap;

public class SerializeHelper {
    public static String TAG = SerializeHelper.class.getSimpleName();
    private Context mContext;

    /**
     * The instance is built when Loader is first initialized, which happens on the first call
     * here, so Gtaf.getContext() must be usable by then.
     */
    public static SerializeHelper getInstance() {
        return SerializeHelper.Loader.INSTANCE;
    }

    SerializeHelper(Context context) {
        mContext = context;
    }


	static
	public String serialize(HashMap map)
	{
		// Stays null if writing throws, so callers get null rather than an exception.
		String res = null;
		try{
	        ByteArrayOutputStream bos = new ByteArrayOutputStream() ;
	        ObjectOutputStream oos;

			oos = new ObjectOutputStream(bos);
			oos.writeObject(map);
		
			// DEFAULT inserts line breaks into the output; deserialize decodes with the same flag,
			// so the two calls match.
			res = Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT);
			oos.close();
			bos.close();
		} catch (IOException e) {
			LogHelper.logx(e);
		}

		return res;
	}


	@SuppressWarnings("unchecked")
	static
	public HashMap deserialize(String objectStr)
	{
		HashMap res=null;
		try {
			byte [] data = Base64.decode( objectStr, Base64.DEFAULT );
			ByteArrayInputStream bis = new ByteArrayInputStream(data);
			ObjectInputStream ois;

			ois = new ObjectInputStream(bis);

			// The cast checks only that the object is a HashMap, not the types of its keys or
			// values.
			res = (HashMap)ois.readObject();
			ois.close();
			bis.close();
		} catch (StreamCorruptedException e) {
			
			LogHelper.logx(e);
		} catch (ClassNotFoundException e) {
			
			LogHelper.logx(e);
		} catch (IOException e) {
			
			LogHelper.logx(e);
		} 

		return res;
	}
    static class Loader {
        static final SerializeHelper INSTANCE = new SerializeHelper(Gtaf.getContext());

        private Loader() {}
    }
}
