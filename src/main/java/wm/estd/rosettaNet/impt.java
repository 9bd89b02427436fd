/*
 * Import services for the WmRosettaNet import directory. They list the .par and .sample files
 * there, turn a single file input into a list, import sample files one by one with a status for
 * each file, and unpack PIP archives into the WmRNPips record folder before reloading that
 * package. Every file name taken from the pipeline is resolved under packages/WmRosettaNet/import
 * and checked with isInImportDir before use. Archive entries are checked the same way against the
 * record folder, and any name or entry that resolves outside its directory is rejected.
 */
package wm.estd.rosettaNet;

import com.wm.app.b2b.server.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.common.log.IpLog;
import com.wm.estd.common.virtualObjects.VirtualObjectException;
import com.wm.estd.common.virtualObjects.VirtualObjectFactory;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.Utils;
import com.wm.estd.rosettaNet.sample.SampleImport;
import com.wm.estd.rosettaNet.sample.SampleImportStatus;

import java.io.File;
import java.io.FilenameFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public final class impt

{
	// ---( internal utility methods )---

	final static impt _instance = new impt();

	static impt _newInstance() { return new impt(); }

	static impt _cast(Object o) { return (impt)o; }

	// ---( server methods )---




	public static void getFullFilePath (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		String file = ValuesEmulator.getString(pipeline, "file");
		// A relative name such as "../x.par" canonicalises to a path outside the import directory
		// and is rejected; the error message repeats the name as it was given.
		String out = getFullFilePathString(file);
		if( !isInImportDir(out) )
		{
			throw new ServiceException("File is not inside the import directory: " + file);
		}

		ValuesEmulator.put(pipeline, "fullPath", out);
			EstdLog.methodEnd("RosettaNet", 8);
	}



	public static void stringToStringArray (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		// An existing fileList takes precedence, and file is read only when fileList is absent. In
		// that case file is wrapped as a one-element array, so fileList is set whenever this
		// returns normally.
		String[] fileList     = (String[])ValuesEmulator.get(pipeline, "fileList" );
		
		if( fileList == null )
		{
			String file = ValuesEmulator.getString(pipeline, "file");
			if( file == null )
			{
				throw new ServiceException("No file or fileList was present to form a list");
			}
			fileList = new String[1];
			fileList[0] = file;
		}
		ValuesEmulator.put(pipeline, "fileList", fileList);
			EstdLog.methodEnd("RosettaNet", 8);
	}



	public static void listParFiles (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		// The path is relative to the server's working directory. File.list returns null when the
		// directory is missing or unreadable, so files may be null rather than an empty array.
		File dir = new File("packages/WmRosettaNet/import");
		String [] fnames=dir.list(new FilenameFilter() {
		public boolean accept(File directory, String file) 
		{
		// The suffix match is case-sensitive, so "X.PAR" is not listed.
		return file.endsWith(".par");
		}
		});
		ValuesEmulator.put(pipeline, "files", fnames);
			EstdLog.methodEnd("RosettaNet", 8);
	}



	public static void listSampleFiles (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		// Same directory as listParFiles, filtered on the .sample suffix instead.
		File dir = new File("packages/WmRosettaNet/import");
		String [] fnames=dir.list(new FilenameFilter() {
		public boolean accept(File directory, String file) 
		{
		EstdLog.methodEnd("RosettaNet", 8);
		return file.endsWith(".sample");
		}
		});
		ValuesEmulator.put(pipeline, "files", fnames);
			EstdLog.methodEnd("RosettaNet", 8);
	}



	public static void importSample (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		// Converts file into fileList first; that call throws when neither input is present.
		stringToStringArray(pipeline);
		String[] fileList = (String[])ValuesEmulator.get(pipeline, "fileList" );
		if( fileList != null )
		{
			SampleImportStatus[] result = new SampleImportStatus[fileList.length];
			try {
				// Each file gets its own status, and result keeps the order of fileList. A
				// RosettaNetException from one file is recorded in that file's status, and the
				// loop moves on to the next file.
				for( int i = 0 ; i < fileList.length ; i++ )
				{
					result[i] = new SampleImportStatus();
					try
					{
						String fileName = fileList[i];
						result[i].setFileName(fileName);
						String actualPath = getFullFilePathString(fileName);
						if( !isInImportDir(actualPath) )
						{
							result[i].setSuccess(false);
							result[i].setErrorMessage("File is not inside the import directory: " + fileName);
							// A rejected path is marked as failed and skipped without constructing
							// a SampleImport.
							continue;
						}

						SampleImport sampleImport = new SampleImport(actualPath);
						sampleImport.importSample();
					} catch( RosettaNetException e )
					{
						result[i].setSuccess(false);
						result[i].setErrorMessage(e.getMessage());
						EstdLog.log(e.getMessage(),1,"RosettaNet", e );
					}
				}
				VirtualObjectFactory factory = new VirtualObjectFactory(pipeline);
				// The whole status array is written under results only after every file has been
				// tried. A VirtualObjectException from reading or writing fails the service.
				factory.writeObject("results", "results", result, true);			
			} catch( VirtualObjectException e )
			{
				EstdLog.log(e.getMessage(),1,"RosettaNet", e );
				throw new ServiceException(e);
			}
		}
			EstdLog.methodEnd("RosettaNet", 8);
	}



	/**
	 * Imports PIP archives (.par) of the import directory: each is a zip of PIP record folders,
	 * unpacked into the PIP record folder of the WmRNPips package, which is then reloaded.
	 */
	public static void doImport (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		stringToStringArray(pipeline);
		String[] fileList = (String[])ValuesEmulator.get(pipeline, "fileList" );
		// The target is the PIP record folder of WmRNPips, relative to the working directory.
		File base = new File(PIP_RECORD_DIRECTORY);
		try
		{
			// Files are handled in order, and the first one that lies outside the import directory
			// or fails to extract stops the loop. Archives extracted before it stay on disk, and
			// the package is not reloaded.
			for( int i = 0 ; i < fileList.length ; i++ )
			{
				String actualPath = getFullFilePathString(fileList[i]);
				if( !isInImportDir(actualPath) )
				{
					throw new ServiceException("File is not inside the import directory: " + fileList[i]);
				}
				extract(new File(actualPath), base);
			}
			// The reload runs once, after all archives have been unpacked, by calling the
			// packageReload admin service for package WmRNPips.
			Utils.executeService("wm.server.packages.adminui:packageReload", "package", "WmRNPips");
		} catch( IOException e )
		{
			EstdLog.log(e.getMessage(),1,"RosettaNet", e );
			throw new ServiceException(e);
		} catch( RosettaNetException e )
		{
			EstdLog.log(e.getMessage(),1,"RosettaNet", e );
			throw new ServiceException(e);
		}
			EstdLog.methodEnd("RosettaNet", 8);
	}



	public static void printPipe (IData pipeline)
		throws ServiceException
	{
		EstdLog.methodStart("RosettaNet", 8);
		// An empty pipeline makes first() return false, so nothing is printed.
		IDataCursor cur = pipeline.getCursor();
		if(cur.first())
		{
			do
			{
				System.out.print("Key = '" + cur.getKey() + "' Class = ");
				Object o = cur.getValue();
				if( o != null )
					IpLog.log("'" + o.getClass().getName() + "'");
				else
					IpLog.log("null");
			} while( cur.next() );
		}
			EstdLog.methodEnd("RosettaNet", 8);
	}

	private static String getFullFilePathString( String fileName )
	{
		EstdLog.methodStart("RosettaNet", 8);
		String out =  "packages/WmRosettaNet/import" + File.separator + fileName;
		// Backslashes, including any inside fileName, become forward slashes. On Windows,
		// "sub\x.par" therefore yields "packages/WmRosettaNet/import/sub/x.par".
		out = out.replace('\\','/');
			EstdLog.methodEnd("RosettaNet", 8);
			
		return out;
	}

	private static final String PIP_RECORD_DIRECTORY = "packages/WmRNPips/ns/wm/b2b/rn/rec/PIPs";

	private static void extract( File par, File base ) throws IOException
	{
		ZipFile zip = new ZipFile(par);
		try
		{
			Enumeration entries = zip.entries();
			while( entries.hasMoreElements() )
			{
				ZipEntry entry = (ZipEntry)entries.nextElement();
				File target = new File(base, entry.getName());
				// Canonical paths resolve ".." parts, so an entry named "../other" lands outside
				// base and stops the extraction with an IOException; entries written before it
				// remain. Path.startsWith compares whole name elements, so a sibling folder such
				// as "PIPs2" does not pass.
				if( !target.getCanonicalFile().toPath().startsWith(base.getCanonicalFile().toPath()) )
				{
					throw new IOException("Entry is not inside the PIP record folder: " + entry.getName());
				}
				if( entry.isDirectory() )
				{
					target.mkdirs();
					continue;
				}
				// An entry may arrive before, or without, a directory entry for its folder, so
				// parent folders are created first. An existing file at the target is overwritten
				// by FileOutputStream.
				target.getParentFile().mkdirs();
				InputStream in = zip.getInputStream(entry);
				FileOutputStream out = new FileOutputStream(target);
				try
				{
					Utils.writeStream(in, out);
				} finally
				{
					// Both streams are closed even when copying fails; the zip itself is closed by
					// the outer finally.
					in.close();
					out.close();
				}
			}
		} finally
		{
			zip.close();
		}
	}

	private static boolean isInImportDir( String path )
	{
		try
		{
			File base = new File("packages/WmRosettaNet/import").getCanonicalFile();
			File target = new File(path).getCanonicalFile();
			// Both sides are canonical, so "import/../import/a.par" passes and "import/../x.par"
			// does not.
			return target.toPath().startsWith(base.toPath());
		}
		catch( IOException e )
		{
			// A path that cannot be canonicalised counts as outside, so callers reject that file.
			return false;
		}
	}
}
