import com.extol.storage.StorageBroker;
import com.extol.storage.StorageID;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a file into a new persistent storage node of the translator.
 */
public class FileToStorageNode {

	/**
	 * Copies the bytes of the file named into a new persistent storage node and returns its id.
	 */
	public static StorageID doConvert(String fileName) throws Exception
	{
		StorageID returnID = new StorageID(StorageBroker.createPersistentStorageLocation());
		InputStream in = new FileInputStream(fileName);
		OutputStream out = StorageBroker.getOutputStream(returnID.getId(), false);
		try
		{
			in.transferTo(out);
			out.flush();
		}
		finally
		{
			in.close();
			out.close();
		}
		return returnID;
	}
}
