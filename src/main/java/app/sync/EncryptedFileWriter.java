/*
 * Encrypts a Serializable and writes it to a private app file, either on an AsyncTask background
 * thread through writeAsync or directly through writeFile. A static flag acts as a process-wide
 * lock so that writers of this class take turns; a waiting writer polls it and gives up after
 * about ten seconds. A ConcurrentModificationException during serialization leads to a randomized
 * delay and a fresh attempt. The AES key comes from AppUtils and is filled from its key string
 * when unset or not 16 bytes long.
 */
package app.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import app.core.PreloadDefaults;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ConcurrentModificationException;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.SealedObject;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedFileWriter extends AsyncTask<Serializable, Void, Boolean> implements PreloadDefaults
{
	/**
	 * Shared by all instances; set while a write runs and cleared again before writeFile returns
	 * after an attempt.
	 */
	public static boolean writeInProgress = false;

	public final String fileName;
	/**
	 * Held weakly so a pending write does not keep an activity alive; once it has been collected,
	 * no file is written and the result is false.
	 */
	public final WeakReference<Context> contextRef;

	public EncryptedFileWriter(Context context, String fileName)
	{
		this.contextRef = new WeakReference<Context>(context);
		this.fileName = fileName;
	}

	@Override
	public final Boolean doInBackground(Serializable... dataObjs)
	{
		return writeFile(dataObjs);
	}

	public final void writeAsync(Serializable data)
	{
		// AsyncTask runs doInBackground, and so writeFile, off the main thread; an AsyncTask
		// instance can be executed only once.
		this.execute(data);
	}

	public final Boolean writeFile(Serializable... data)
	{
		boolean success = true;

		int retryCounter = 0;

		while(writeInProgress)
		{
			try
			{
				if(retryCounter % 20 == 0) Log.i(PreloadDefaults.keyPrefixD, "AsyncFileWriter (" + this.fileName + ") is waiting for the lock  ...");
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				continue;
			}

			// Checked after each 50 ms sleep, and the 201st check returns false, so a writer waits
			// roughly ten seconds; an interrupted sleep skips this count and the progress log.
			if(retryCounter++ >= 200)
			{
				return false;
			}
		}

		writeInProgress = true;

		try
		{
			Context context = this.contextRef.get();

			if(context != null)
			{
				FileOutputStream fileOutputStream = context.openFileOutput(this.fileName, Context.MODE_PRIVATE);

				if(AppUtils.getInstance().aesKey == null || AppUtils.getInstance().aesKey.length != 16) AppUtils.getInstance().aesKey = AppUtils.getInstance().getAesKeyString().getBytes();

				SecretKeySpec secretKeySpec = new SecretKeySpec(AppUtils.getInstance().aesKey, "AES/ECB/PKCS5Padding");

				Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
				cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);

				// Only the first argument is written; any further ones are ignored.
				Serializable writeData = data[0];
				SealedObject obj = new SealedObject(writeData, cipher);
				BufferedOutputStream bufferedStream = new BufferedOutputStream(fileOutputStream);
				// The sealed object is then serialized through a stream using the same cipher, so
				// the file holds it encrypted a second time. Closing the object stream closes the
				// whole chain and flushes the final cipher block.
				CipherOutputStream cipherStream = new CipherOutputStream(bufferedStream, cipher);
				ObjectOutputStream objectStream = new ObjectOutputStream(cipherStream);

				objectStream.writeObject(obj);
				objectStream.close();
			}
			else
			{
				success = false;
			}
		}
		catch(ConcurrentModificationException ccme)
		{
			Log.e(PreloadDefaults.keyPrefixD, "AsyncFileWriter (" + this.fileName + "): ConcurrentModificationException occured while writing. Retry in a moment ...");

			try
			{
				Thread.sleep(new Random().nextInt(2751) + 750); // 0.75 to 3.5 secs
			}
			catch(InterruptedException e)
			{

			}

			// release the lock so the retry does not wait for itself
			writeInProgress = false;

			success = writeFile(data);
		}
		catch(Exception e)
		{
			success = false;
			Log.e(PreloadDefaults.keyPrefixD, "AsyncFileWriter (" + this.fileName + "): Exception occured while writing ...");
		}

		writeInProgress = false;

		return success;
	}
}
