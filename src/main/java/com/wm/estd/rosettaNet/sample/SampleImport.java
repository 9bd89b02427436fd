package com.wm.estd.rosettaNet.sample;

import com.wm.data.IData;
import com.wm.data.ValuesEmulator;
import com.wm.estd.common.log.EstdLog;
import com.wm.estd.rosettaNet.RosettaNetException;
import com.wm.estd.rosettaNet.RosettaNetIOException;
import com.wm.estd.rosettaNet.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Imports samples.
 * After the successful import the PRT fragments that are part of the samples
 * are also enabled.
 *
 *
 */

public class SampleImport {

    /** Directory for holding WmRosettaNet PAR files. */
    public static final String IMPORT_DIRECTORY = "packages/WmRosettaNet/import"; //$NON-NLS-1$

    /** Sample file extension */
    public static final String SAMPLE_FILE_EXT = ".sample"; //$NON-NLS-1$


    /**
     * Service called with the copied PAR file name; the PAR must sit in IMPORT_DIRECTORY at the
     * time of the call.
     */
    private static final String PAR_IMPORT_SERVICE = "wm.estd.rosettaNet.impt:doImport"; //$NON-NLS-1$

    /**
     * Directory where packages are placed for installation.
     */
    private static final String IS_IMPORT_DIRECTORY = "replicate/inbound"; //$NON-NLS-1$
    /**
     * Package install service expects the archive in IS_IMPORT_DIRECTORY and takes only the file
     * name.
     */
    private static final String PKG_IMPORT_SERVICE =  "wm.server.packages:packageInstall"   ; //$NON-NLS-1$
    private static final String SCAN_PACKAGE = "pub.prt.admin:scanPackage"  ;               //$NON-NLS-1$
    private static final String ENABLE_MODEL_SERVICE = "wm.prt.monitor:setModelEnabled";    //$NON-NLS-1$

    private String filePath = null;

    /**
     * Constructs a sample import object.
     *
     * @param filePath	Path of the sample package to be imported.
     */
    public SampleImport(String filePath) {
        this.filePath = filePath;
    }

    /**
     * Enable all models in an array
     * @param modelNames
     * @throws RosettaNetException
     */
    private void enableModels(String[] modelNames) throws RosettaNetException {
        EstdLog.methodStart("RosettaNet", 8);

        if (modelNames!=null) {
            for (int i=0;i < modelNames.length; i++) {
                String completeModelName = modelNames[i];

                //split the name in to 3 parts AdapterService.<<Model Name>>.version
                String[] nameParts = completeModelName.split("\\.");
                if (nameParts.length>2) {
                    // For example "A.B.3" is enabled as model "A/B" with version always fixed at
                    // "1", not taken from the name.
                    String actualModelName = nameParts[0] + "/" + nameParts[1];
                    IData pipeLine = Utils.executeService(ENABLE_MODEL_SERVICE,
                            "EnableModelID", actualModelName, "EnableModelVersion", "1");

                    String error = ValuesEmulator.getString(pipeLine, "status");

                    // Any status other than SUCCESS, including none, stops the loop; models after
                    // the failing one stay disabled.
                    if (error == null || !"SUCCESS".equalsIgnoreCase(error)) {
                        // A missing message is turned into the text "null".
                        String message = ValuesEmulator.get(pipeLine,"message") + "";
                        throw new ProcessEnableFailedException(actualModelName, message);
                    }
                }
            }
        }
        EstdLog.methodEnd("RosettaNet", 8);
    }

    /**
     * Import sample.
     *
     * @throws RosettaNetException 	in case of any exception.
     */
    public void importSample() throws RosettaNetException {
        EstdLog.methodStart("RosettaNet", 8);

        ZipFile zipFile = null;

        try  {
            zipFile = new ZipFile(filePath);

            Enumeration e = zipFile.entries();

            // Only .zip and .par entries are imported; other entries are ignored, and entries are
            // handled in archive order.
            while (e.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) e.nextElement();

                String name = ze.getName();

                if (name.endsWith(".zip")) {
                    //Package import
                    packageImport(ze, zipFile);
                } else if (name.endsWith(".par")) {
                    //model fragment import
                    parImport(ze, zipFile);
                }
            }
        } catch (IOException e) {
            EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
            // Failure on any entry aborts the rest; entries already imported stay imported.
            throw new RosettaNetIOException(e);
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (Exception e2) {
                EstdLog.log(e2.getMessage(), 1, "RosettaNet", e2);
            }
        }
        EstdLog.methodEnd("RosettaNet", 8);
    }

    /**
     * Imports a package into IS and then enables all fragments that are part of
     * the package.
     *
     * @param pkg
     * @param zipFile
     * @throws ZipException
     * @throws IOException
     * @throws RosettaNetException
     */
    private void packageImport(ZipEntry pkg, ZipFile zipFile) throws ZipException, IOException, RosettaNetException {
        EstdLog.methodStart("RosettaNet", 8);
        String fileName = pkg.getName();
        // Only the last path component is kept, so directories inside the archive never decide
        // where the file is written.
        fileName = new File(fileName).getName();

        File pkgFile = new File(IS_IMPORT_DIRECTORY + "/" + fileName);

        File backup = null;

        try {
            // An existing file of the same name is moved aside and restored afterwards. The rename
            // results are not checked.
            if (pkgFile.exists()) {
                backup = new File(pkgFile.getAbsolutePath() + "_bk");
                pkgFile.renameTo(backup);
            }

            writeToFile(pkgFile, pkg, zipFile);

            Utils.executeService(PKG_IMPORT_SERVICE, "file", pkgFile.getName(), "activateOnInstall", "true");

            //the package name is the file name up to the first dot
            String[] fileNameParts = fileName.split("\\.");
            // The package name is the text before the first dot, for example "PkgA.zip" gives
            // "PkgA".
            String pkgName = fileNameParts[0];

            // Fragments are enabled only here, after the package is installed; scanning after a
            // PAR could match same-named models from another package.
            scanForModels(pkgName);
        } finally {
            // The copied file is removed even on failure, then any earlier file goes back in
            // place.
            pkgFile.delete();
            if (backup != null) {
                backup.renameTo(pkgFile);
            }
        }

        EstdLog.methodEnd("RosettaNet", 8);
    }

    /**
     * Imports a PAR file of model fragments.
     *
     * @param par
     * @param zipFile
     * @throws IOException
     * @throws RosettaNetException
     */
    private void parImport(ZipEntry par, ZipFile zipFile) throws RosettaNetException, IOException {
        EstdLog.methodStart("RosettaNet", 8);
        String fileName = par.getName();
        File file = new File(fileName);
        fileName = file.getName();

        File parFile = new File(IMPORT_DIRECTORY + "/" + fileName);
        File backup = null;
        try {
            //if the file already exists lets keep it.
            if (parFile.exists()) {
                // Same move-aside-and-restore rule as for packages.
                backup = new File(parFile.getAbsoluteFile() + "_bk");
                parFile.renameTo(backup);
            }

            writeToFile(parFile, par, zipFile);

            Utils.executeService(PAR_IMPORT_SERVICE,"fileList", new String[] {parFile.getName()});
            //we shall not scan for models here as we might find conflicting names of models from a different package
        } finally {
            parFile.delete();
            if (backup!=null) {
                backup.renameTo(parFile);
            }
        }

        EstdLog.methodEnd("RosettaNet", 8);
    }

    /**
     * Identifies and enables a package's fragments.
     *
     * @param pkgName
     * @throws RosettaNetException
     */
    private void scanForModels(String pkgName) throws RosettaNetException {
        EstdLog.methodStart("RosettaNet", 8);
        IData pipeLine = Utils.executeService(SCAN_PACKAGE, "Package", pkgName);

        // Any of these arrays may be absent; enableModels skips null.
        String[] existingModels = (String[]) ValuesEmulator.get(pipeLine, "ExistingFragments");
        String[] modifiedModels = (String[]) ValuesEmulator.get(pipeLine, "ModifiedFragments");
        String[] missingModels = (String[]) ValuesEmulator.get(pipeLine, "MissingFragments");
        String[] newModels = (String[]) ValuesEmulator.get(pipeLine, "NewFragments");

        // All four groups are enabled, in this order, including fragments reported missing.
        enableModels(existingModels);
        enableModels(modifiedModels);
        enableModels(missingModels);
        enableModels(newModels);

        EstdLog.methodEnd("RosettaNet", 8);
    }

    private void writeToFile(File destinationFile, ZipEntry zipEntry, ZipFile zipFile) throws IOException {
        EstdLog.methodStart("RosettaNet", 8);

        InputStream parInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            //get the inputstream
            parInputStream = zipFile.getInputStream(zipEntry);
            //get the outputstream
            fileOutputStream = new FileOutputStream(destinationFile);
            //copy it
            Utils.writeStream(parInputStream, fileOutputStream);
        } finally {
            //close all resources
            try {
                // Each stream is closed on its own, so a failed close of one still lets the other
                // close; close errors are only logged.
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e) {
                EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
            }

            try {
                if (parInputStream != null) {
                    parInputStream.close();
                }
            } catch (Exception e) {
                EstdLog.log(e.getMessage(), 1, "RosettaNet", e);
            }
        }

        EstdLog.methodEnd("RosettaNet", 8);
    }
}
