/*
 * Stores and reads string values as small text files named "<fname>.key" in the app's data
 * directory, found through the Context given at construction. Writing replaces the whole file.
 * Reading returns the trimmed content, or null on an I/O failure. The existence check lets callers
 * test for a file before reading it.
 */
package com.zenvorix.Utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileOperations {
	Context context;
	public FileOperations(Context context) {
		this.context=context;
	}
	public void writeDataToFile(String fname,String fcontent )
	{
		// Files sit directly under the app's data directory as "<fname>.key"; for example, fname
		// "token" gives /data/data/com.zenvorix/token.key on a device.
		String fpath= context.getApplicationInfo().dataDir+"/"+fname+".key";
		Log.d("FilePath_Write", fpath);

		try{

			File myFile = new File(fpath);
			// Deleting and recreating the file means it holds only the new content, with nothing
			// left over from a longer earlier value.
			if(myFile.exists())
			{
				myFile.delete();
			}
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(fcontent);
			myOutWriter.close();
			fOut.close();
		}
		catch (Exception e) {
			// Any failure only shows a toast and the method returns normally, so callers get no
			// result to check.
			Toast.makeText(context, "some problem occur", Toast.LENGTH_SHORT).show();
		}
	}
	public String  readFileToData(String fname)
	{
		String response = "";
		String fpath=context.getApplicationInfo().dataDir+"/"+fname+".key";

		Log.d("FilePath_Read", fpath);

		try{

			File myFile = new File(fpath);
			FileInputStream fIn = new FileInputStream(myFile);
			BufferedReader myReader = new BufferedReader(
					new InputStreamReader(fIn));
			String aDataRow = "";
			// Each line gets "\n" appended, and the final trim drops the last one; a file holding
			// "abc\n" returns "abc".
			while ((aDataRow = myReader.readLine()) != null) {
				response += aDataRow + "\n";
			}
			myReader.close();

		}catch (IOException e) {
			e.printStackTrace();
			// A missing file throws FileNotFoundException, an IOException, so it yields null,
			// while an existing empty file yields "".
			return null;
		}
		return response.trim();
	}

	public boolean checkFileIsExits(String fname)
	{
		boolean isFileExits=false;
		try{
			String fpath=context.getApplicationInfo().dataDir+"/"+fname+".key";
			Log.d("FilePath_checkFile", fpath);

			File myFile=new File(fpath);
			if (myFile.exists()){
				isFileExits=true;
			}
		}catch (Exception e){
			// Any exception here leaves the result false, the same as a file that is absent.
			e.printStackTrace();
		}

		return isFileExits;
	}

}
