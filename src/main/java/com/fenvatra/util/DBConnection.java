/*
 * Builds JDBC connections from properties, either by a JNDI lookup of a pooled DataSource or
 * directly through DriverManager. Callers set the prefixes, then call load or parseProperties to
 * resolve six settings into fields, then call connect, which picks the route from connType. The
 * prefixes are read only while parsing, so changing them later has no effect until the properties
 * are parsed again.
 */
package com.fenvatra.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DBConnection {
    
    private Properties dbProperties = null;
    
    private String userName = null;
    
    private String password = null;
    
    private String url = null;
    
    private String driver = null;
    
    private String jndiName = null;
    
    private String connType = null;
    
    /**
     * Prepended to each key first, and a key missing under it falls back to defaultPrefix.
     */
    private String prefix = "";
    
    private String defaultPrefix = "";
    
    private static final String USER_NAME = "dbUser";
    
    private static final String PASSWORD = "dbPassword";
    
    private static final String URL = "dbUrl";
    
    private static final String DRIVER = "dbDriver";
    
    private static final String CONN_JNDI_NAME = "connJndiName";
    
    private static final String CONNECTION_TYPE = "connType";
    
    private static final String POOL = "POOL";
    
    private static final String DIRECT = "DIRECT";
    
    private Logger logger = Logger.getLogger(DBConnection.class);
    
    public void setPropertyPrefix(String prefix) {
        this.prefix = prefix;
    }
    
    public void setDefaultPropertyPrefix(String prefix) {
        defaultPrefix = prefix;
    }
    
    /**
     * The stream is closed in finally even when loading fails. A missing file throws
     * FileNotFoundException before any field changes.
     */
    public void load(String propertiesFile) throws IOException {
        Properties properties = new Properties();
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(new File(propertiesFile));
            properties.load(fis);
        } finally {
            if (fis != null) {
                fis.close();
            }
        }
        parseProperties(properties);
    }
    
    /**
     * Each setting is looked up as prefix+key, then as defaultPrefix+key, and is otherwise null.
     * With prefix "orders." and default "", the URL comes from orders.dbUrl if present, otherwise
     * from dbUrl. The caller's Properties object is stored itself, not a copy.
     */
    public void parseProperties(Properties props) throws IOException {
        //Load properties
        dbProperties = props;
        //user name
        userName = dbProperties.getProperty(prefix + USER_NAME, dbProperties.getProperty(defaultPrefix + USER_NAME));
        //password
        password = dbProperties.getProperty(prefix + PASSWORD, dbProperties.getProperty(defaultPrefix + PASSWORD));
        //url
        url = dbProperties.getProperty(prefix + URL, dbProperties.getProperty(defaultPrefix + URL));
        //driver
        driver = dbProperties.getProperty(prefix + DRIVER, dbProperties.getProperty(defaultPrefix + DRIVER));
        //jndi name
        jndiName = dbProperties.getProperty(prefix + CONN_JNDI_NAME,
            dbProperties.getProperty(defaultPrefix + CONN_JNDI_NAME));
        //connection type
        connType = dbProperties.getProperty(prefix + CONNECTION_TYPE,
            dbProperties.getProperty(defaultPrefix + CONNECTION_TYPE));
        
    }
    
    public Connection connect() throws Exception {
        
        // The match is exact and case-sensitive, so "pool" or a missing connType ends in the
        // exception below.
        if (POOL.equals(connType)) {
            return _poolConnection();
        } else if (DIRECT.equals(connType)) {
            return _directConnection();
        } else {
            String errorMessage = "Invalid connection type " + connType + " for connecting to database."
                    + " Valid values are " + POOL + " or " + DIRECT + ".";
            logger.error(errorMessage);
            throw new Exception(errorMessage);
        }
    }
    
    private Connection _poolConnection() throws SQLException, NamingException {
        
        logger.debug("Retrieving connection from pooled datasource.");
        logger.debug("jndiName: " + jndiName);
        
        // A new InitialContext is built on each call from the default JNDI environment, and a null
        // or unbound jndiName makes the lookup throw.
        InitialContext ctx = new InitialContext();
        DataSource ds = (DataSource) ctx.lookup(jndiName);
        return ds.getConnection();
    }
    
    private Connection _directConnection() throws ClassNotFoundException, SQLException {
        
        logger.info("Retrieving connection from direct connection.");
        logger.debug("driver: " + driver);
        logger.debug("url: " + url);
        logger.debug("userName: " + userName);
        logger.debug("password: ********");
        
        // Loading the driver class lets it register with DriverManager before getConnection
        // resolves the URL.
        Class.forName(driver);
        return DriverManager.getConnection(url, userName, password);
    }

    public Properties getDbProperties() {
        return dbProperties;
    }

    /**
     * Replaces only the stored Properties, and the resolved fields keep their old values until
     * parseProperties runs.
     */
    public void setDbProperties(Properties dbProperties) {
        this.dbProperties = dbProperties;
    }



}
