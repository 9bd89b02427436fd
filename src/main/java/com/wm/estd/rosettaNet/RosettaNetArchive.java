/*
 * Archives one RosettaNet message stream to a timestamped .rno file and then trims the archive
 * directory back under a configured size. The caller builds an instance around the message stream,
 * document type, message ID, direction and transport, then calls archive. archive asks
 * getArchivePath for a target under the configured base directory, copies the stream into it and
 * calls manageArchiveSpace. When the archive is too large, removeOldFiles walks the tree and
 * deletes files oldest-first. It uses this class's own compare through sortByModified until enough
 * bytes are gone.
 */
package com.wm.estd.rosettaNet;

import com.wm.estd.common.config.EstdConfig;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.tpa.TradingPartnerAgreement;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class RosettaNetArchive implements Comparator {

	/**
	 * A relative value like this one is resolved by java.io.File against the process working
	 * directory, not against any package folder.
	 */
	private static String DEFAULT_ARCHIVE_LOCATION = "packages/WmRosettaNet/archive";
	
	private InputStream archiveStream = null;
	
	private boolean sendingMessage = true;
	
	private String messageIdentifier = null;
	
	private String transportName = null;
	
	private String docType = null;
	
	public RosettaNetArchive(InputStream archiveStream,String docType,String messageIdentifier, boolean sendingMessage, String transportName){

		this.archiveStream = archiveStream;
	
		this.messageIdentifier = messageIdentifier;
		
		this.sendingMessage = sendingMessage;
		
		// Spaces become underscores before the name is used as a directory segment, e.g. "my
		// transport" becomes "my_transport". The setter below stores its argument without this
		// step.
		this.transportName = transportName.replace(' ','_');	
		
		this.docType = docType;

	}
	
	/**
	 * Does nothing but log entry and exit when RosettaNet.archive.required is false; the flag
	 * defaults to true when absent. Write failures are logged, not thrown. The space check after
	 * the finally block runs even when the write failed.
	 */
	public void archive(TradingPartnerAgreement tpa){
	
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);

		//read archive flag from config file
		boolean archiveRequired = EstdConfig.getBooleanValue(RosettaNetModule.MODULE_NAME, "RosettaNet.archive.required", true);
	
		if(archiveRequired){
			
			String archivePath = getArchivePath(tpa);					
			
			FileOutputStream fileOutputStream = null;
			
			InputStream inputStream = getArchiveStream();
			
			try{
				
				// A null path means the built path resolved outside the base directory. Throwing
				// here sends that case through the same catch and logging as a failed write.
				if(archivePath == null){
					
					throw new IOException("Archive path is outside of the archive location");
					
				}
				
				fileOutputStream = new FileOutputStream(archivePath);
				
				Utils.writeStream(inputStream, fileOutputStream);
				
			}catch (IOException e){
			
				EstdLog.log(e.getLocalizedMessage(), 1,
					RosettaNetModule.MODULE_NAME, e);
			
			} finally {
								
				try {
					if(fileOutputStream != null){
						fileOutputStream.close();	
					}
				}catch (Exception e){
					
					EstdLog.log(e.getMessage(), 1,
						RosettaNetModule.MODULE_NAME, e);
					
				}
				
				// The message stream is closed here, so the caller cannot read it again after
				// archiving. If the stream is null, the resulting exception is caught and logged
				// like any close failure.
				try{
					inputStream.close();
				}catch (Exception e){
					
					EstdLog.log(e.getMessage(), 1,
						RosettaNetModule.MODULE_NAME, e);
					
				}
				
			}
			
			//manage archive space if configured
			manageArchiveSpace();
			
		}
		
		EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
	
	}

	/**
	 * Orders files by last-modified time, ascending, so older files sort first. Any pair that is
	 * not two File objects compares as equal. The class implements Comparator so that
	 * sortByModified can pass this instance to Collections.sort.
	 */
	public int compare(Object o1, Object o2){
	
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
	
		if(o1 instanceof File && o2 instanceof File){
		
			File f1 = (File)o1;
			File f2 = (File)o2;
		
			long l1 = f1.lastModified();
			long l2 = f2.lastModified();
		
			if(l1 < l2){
				
				EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
				return -1;
				
			}else if(l1 > l2){
				
				EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
				return 1;
				
			} else {
				
				EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
				return 0;
				
			}
			
		} else {
			
			EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
			return 0;
			
		}
		
	}
	
	private String getArchiveBasePath(){
	
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
	
		String result = EstdConfig.getValue(RosettaNetModule.MODULE_NAME, "RosettaNet.archive.archiveLocation", DEFAULT_ARCHIVE_LOCATION);
	
		EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
		
		return result;
		
	}
	
	private String getArchivePath(TradingPartnerAgreement tpa){
	
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
	
		//get archive base path from config file
		String archiveLocation = getArchiveBasePath();
	
		// With the default base, transport "my_transport", a sending message and docType "X", this
		// yields packages/WmRosettaNet/archive/my_transport/sending/X_<pid>_<millis>.rno. The pid
		// comes from Utils.extractPIDFromCID.
		String result = archiveLocation + 
						"/" + transportName + 
						"/" + (sendingMessage?"sending":"receiving") + 
						"/" + docType + "_" + Utils.extractPIDFromCID(messageIdentifier,tpa) + "_" + System.currentTimeMillis() + ".rno";
		
		// Because both paths are canonicalized, segments such as ".." in transportName or docType
		// that climb out of the base make this check fail. The method then returns null and
		// creates no directories.
		if(!isWithin(new File(archiveLocation + "/"), new File(result))){
			
			EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
			
			return null;
			
		}
		
		File parent = new File(result).getParentFile();
		
		if(!parent.exists()){
			
			parent.mkdirs();
		
		}
		
		EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
		
		return result;
		
	}
	
	private static boolean isWithin(File base, File target){
		
		try{
			String basePath = base.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Adding the trailing separator stops a sibling such as ".../archive2" from matching
			// the base ".../archive" by plain prefix. A path that cannot be canonicalized counts
			// as outside.
			if(!basePath.endsWith(File.separator)){
				basePath = basePath + File.separator;
			}
			return targetPath.startsWith(basePath);
		}catch (IOException e){
			return false;
		}
		
	}
	
	public InputStream getArchiveStream() {
		return archiveStream;
	}

	public String getMessageIdentifier() {
		return messageIdentifier;
	}

	public String getTransportName() {
		return transportName;
	}

	public boolean isSendingMessage() {
		return sendingMessage;
	}
	
	private void manageArchiveSpace(){
	
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
	
		//archive size is limited by the configured maximum archive size, if any
		long maxArchiveSize = EstdConfig.getLongValue(RosettaNetModule.MODULE_NAME, "RosettaNet.archive.maxArchiveSize", -1L);
		
		// A maximum of zero or below, including the -1 default when the key is absent, turns
		// pruning off. For example, a size of 120 against a max of 100 asks removeOldFiles to free
		// 20.
		if(maxArchiveSize > 0){
		
			String basePath = getArchiveBasePath();
			
			long size = Utils.getSize(basePath);
			
			if(size > maxArchiveSize){
				//remove the amount exceeding the max archive size
				removeOldFiles(basePath,(size - maxArchiveSize));
				
			}
			
		}
		
		EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
	
	}
	
	/**
	 * Returns how many bytes are still left to free. Once that reaches zero or below, every later
	 * call returns it unchanged without touching the disk. Directories are never deleted. Entries
	 * are sorted oldest-first only within each directory, so a subdirectory is visited whole at
	 * its own position in its parent's order. Example: freeing 20 from files of 15 then 10 bytes
	 * leaves 5, then -5, and any later siblings are kept.
	 */
	private long removeOldFiles(String basePath, long removeSizeOf){
	
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
	
		if(removeSizeOf > 0){
			
			File file = new File(basePath);
		
			if(file.isDirectory()){
				
				File[] children = file.listFiles();
			
				if(children != null){
					
					children = sortByModified(children);
					
					for(int i=0;i<children.length;i++){

						File child = children[i];
						//we need to pass child path otherwise we will get StackOverFlow
						removeSizeOf = removeOldFiles(child.getAbsolutePath(),removeSizeOf);
					
					}
					
				}
			
			} else {
		
				//get the file size to calculate the remaining file size to be pruned
				long size = file.length();
		
				// The size is read before deleting because File.length reports 0 once the file is
				// gone. It is subtracted whether or not the delete succeeded.
				file.delete();
				
				//files are visited oldest first
				removeSizeOf = (removeSizeOf - size);
		
			}

		}
		
		EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
		
		return removeSizeOf;
	
	}
	
	public void setArchiveStream(InputStream archiveStream) {
		this.archiveStream = archiveStream;
	}

	public void setMessageIdentifier(String messageIdentifier) {
		this.messageIdentifier = messageIdentifier;
	}

	public void setSendingMessage(boolean sendingMessage) {
		this.sendingMessage = sendingMessage;
	}

	public void setTransportName(String transportName) {
		this.transportName = transportName;
	}

	/**
	 * Sorts the given array in place through a temporary list and returns that same array, oldest
	 * first by compare.
	 */
	private File[] sortByModified(File[] children) {
	
		EstdLog.methodStart(RosettaNetModule.MODULE_NAME, 8);
	
		ArrayList files = new ArrayList();
		
		for(int i=0;i<children.length;i++){
	
			files.add(children[i]);

		}
		
		Collections.sort(files,this);
		
		if(files != null){
			
			int size = files.size();
			
			for(int i=0;i< size;i++){
				
				File child = (File)files.get(i);
				
				children[i] = child;
			}
		}

		EstdLog.methodEnd(RosettaNetModule.MODULE_NAME, 8);
		
		return children;
	
	}
	
}
