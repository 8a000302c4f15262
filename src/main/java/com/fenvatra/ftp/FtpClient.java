/*
 * Command-line entry that uploads one local file through FtpController. The properties file
 * configures log4j and supplies the naming settings. Partner, site ID, DUNS and file type come
 * either from separate arguments or from parts of the file name, and any failure ends the process
 * with status 1.
 */
package com.fenvatra.ftp;

import com.fenvatra.extol.bps.FenvatraFunctions;
import com.fenvatra.util.PropertyUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class FtpClient {
    public static final Logger logger = Logger.getLogger(FtpClient.class);

    /**
     * The three naming values are copied into system properties of the same names, where JNDI's
     * default initial context reads them.
     */
    private static void configure(String propFile) throws Exception {
        PropertyConfigurator.configure(propFile);
        Properties properties = PropertyUtils.createProperties(propFile);
        String namingProvider = PropertyUtils.getValidatedProperty(properties, "java.naming.provider.url");
        String namingFactory = PropertyUtils.getValidatedProperty(properties, "java.naming.factory.initial");
        String namingUrlPkgs = PropertyUtils.getValidatedProperty(properties, "java.naming.factory.url.pkgs");

        System.setProperty("java.naming.provider.url", namingProvider);
        System.setProperty("java.naming.factory.initial", namingFactory);
        System.setProperty("java.naming.factory.url.pkgs", namingUrlPkgs);
    }

    public static void main(String[] args) {
        try {
            if (args.length == 6) {
                String propFile = args[0];
                String partner = args[1];
                String siteId = args[2];
                String duns = args[3];
                String fileType = args[4];
                String origFile = args[5];

                // Runs before the first log call, so the arguments are logged under the
                // configuration from the properties file.
                configure(propFile);
                logger.info(Arrays.toString(args));

                FileInputStream fStream = new FileInputStream(new File(origFile));
                FtpController ftp = new FtpController();
                ftp.loadProperties(propFile);
                ftp.put(fStream, origFile, partner, Integer.parseInt(siteId), duns, fileType);

            } else if (args.length == 2) {
                String propFile = args[0];
                configure(propFile);

                // The pattern treats "__" and "." as separators, e.g. ACME__12__999__INV.txt gives
                // partner ACME, site 12, DUNS 999 and type INV.
                String[] parts = (String[]) FenvatraFunctions.splitString(args[1], "(__)|\\.", true).getArray();
                logger.info(Arrays.toString(args));

                FileInputStream fStream = new FileInputStream(new File(args[1]));
                FtpController ftp = new FtpController();
                ftp.loadProperties(propFile);
                ftp.put(fStream, args[1], parts[0], Integer.parseInt(parts[1]), parts[2], parts[3]);

            } else {
                System.err
                        .println("Incorrect # of params.  Correct usage: propFile partner siteId duns fileName. Params passed: "
                                + args.length);
                // A wrong argument count exits with status 2, kept apart from status 1 for runtime
                // failures.
                System.exit(2);
            }

        } catch (Throwable t) {
            System.err.println(new Date().toString());
            t.printStackTrace();
            logger.error("Error in ftp process:", t);
            System.exit(1);
        }
    }
}
