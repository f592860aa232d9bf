/*
 * Loads per-module .properties files from one S3 bucket and caches them by module name in a lazily
 * created singleton. A static initializer builds the shared S3 client when the class loads, using
 * the default AWS credentials chain, and switches to a path-style client on the endpoint given by
 * the iw.aws_s3_endpoint system property when that property is set. The public static readProperty
 * and readAllProperty go through getInstance to synchronized methods that fetch a module from S3
 * on first request and serve later requests from the map. isValidS3File checks object metadata
 * first so that a missing file and other S3 errors fail differently.
 */
package com.dalsavia.portal.core.common;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.DefaultAWSCredentialsProviderChain;
import com.amazonaws.client.builder.AwsClientBuilder.EndpointConfiguration;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.GetObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.amazonaws.services.s3.model.S3ObjectInputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 
 * ApplicationProperties
 */
public class ApplicationProperties {

	/**
	 * ApplicationProperty
	 */
  private static ApplicationProperties applicationProperties = null;

  /**
   * logger
   */
  private static Logger logger = Logger.getLogger(ApplicationProperties.class);
  
	/**
	 * client
	 */
  private static AmazonS3 AWS_S3_CLIENT;
  
  private static final String PROPERTIES_FILE_LOCATION = System.getProperty("iw.aws_credentials_dir", "/opt/.aws_credentials");
  private static final String PROPERTIES_FILE_DEFAULT_LOCATION = System.getProperty("iw.aws_credentials_dir", "/opt/.aws_credentials");

  /**
   * Every module is read from this single bucket, under the key <module>.properties.
   */
  private static final String AWS_S3_BUCKET_NAME = "msisdn-properties";

  // S3 endpoint to use instead of the AWS default (path-style access), e.g. http://localhost:4568
  private static final String AWS_S3_ENDPOINT = System.getProperty("iw.aws_s3_endpoint");
  
  /**
   * The default chain looks in environment variables, Java system properties, profile files and
   * instance roles, in that order.
   */
  private static AWSCredentialsProvider credentialsProvider = new DefaultAWSCredentialsProviderChain();

  /**
   * propertyMap
   */
  private Map<String, Properties> applicationPropertiesMap = new HashMap<>();

/**
 * Static block
 */
  static {
    
    try {
      // Credentials are resolved eagerly so that a missing setup fails class initialization; an
      // exception thrown from a static initializer surfaces as ExceptionInInitializerError and
      // leaves the class unusable for the life of the class loader.
      credentialsProvider.getCredentials();
      // With no endpoint the default client is used; with one, path-style access and a fixed
      // signing region of us-east-1 are set so that a non-AWS S3-compatible endpoint can serve the
      // bucket.
      AWS_S3_CLIENT = (AWS_S3_ENDPOINT == null) ? new AmazonS3Client(credentialsProvider)
          : AmazonS3ClientBuilder.standard().withCredentials(credentialsProvider).withPathStyleAccessEnabled(true)
              .withEndpointConfiguration(new EndpointConfiguration(AWS_S3_ENDPOINT, "us-east-1")).build();
   } catch (Exception e) {
      throw new AmazonClientException(
              "Cannot load the credentials from the credential profiles file", e);
    }
  }
  
	/**
	 * constructor
	 */
  private ApplicationProperties() {
    
  }

	/**
	 * getInstance
	 * @return Returned instance
	 */
  private static synchronized ApplicationProperties getInstance() {

    // Synchronized, so concurrent first calls still create one shared instance.
    if (applicationProperties == null) {
      applicationProperties = new ApplicationProperties();
    }
    
    return applicationProperties;
  }
  
	/**
	 * getProperty
	 * @param module module
	 * @param property property
	 * @return Returned string
	 * @throws Exception exception
	 */
  private String getProperty(String module, String property)
          throws Exception {

    // An empty default means a missing key reads as an empty string, not null.
    return getProperty(module, property, "");
  }
  

	/**
	 * getAllProperties
	 * @param moduleName モジュールネーム
	 * @return Returned Property
	 */
  private synchronized Properties getAllProperties(String moduleName) {
    
    Properties properties = applicationPropertiesMap.get(moduleName);
    
    if (properties == null) {
      
      // reload either stores a loaded Properties or throws, so a missing module is never cached;
      // the returned object is the cached one itself, shared by all callers.
      reload(moduleName);
    }

    return applicationPropertiesMap.get(moduleName);
  }
  
	/**
	 * getProperty
	 * @param module module
	 * @param property property
	 * @param defaultValue defaultValue
	 * @return Returned string
	 * @throws Exception exception
	 */
  private synchronized String getProperty(String module, String property, String defaultValue)
          throws Exception {

    // A null or empty module name returns the default without contacting S3.
    if (module == null || module.isEmpty()) {
      return defaultValue;
    }

    Properties properties = applicationPropertiesMap.get(module);
    
    if (properties == null) {
      reload(module);
    }

    properties = applicationPropertiesMap.get(module);
    // Properties.getProperty returns defaultValue when the key is absent from a loaded module.
    return (properties == null) ? defaultValue : properties.getProperty(property, defaultValue);
  }

	/**
	 * reload
	 * @param moduleName moduleName
	 */
  private synchronized void reload(String moduleName) {
   // Called only on a cache miss, so once loaded a module is not refreshed for the life of the
   // process.
   Properties properties = loadPropertiesFromAWSS3(moduleName);
    applicationPropertiesMap.put(moduleName, properties);
  }

	/**
	 * loadPropertiesFromAWSS3
	 * @param moduleName moduleName
	 * @return Returned properites
	 */
  private Properties loadPropertiesFromAWSS3(String moduleName) {

    // Normalizes the object key: portal becomes portal.properties, while a name already ending in
    // .properties is kept.
    if (! moduleName.endsWith(".properties")) {
      moduleName = moduleName+".properties";
    }
    
    Properties properties = new Properties();
    
    // acquire file object
    if (!isValidS3File(moduleName)) {
      // Only a 404 from the metadata check reaches this RuntimeException; other S3 errors are
      // thrown from isValidS3File itself.
      throw new RuntimeException(String.format("Exception while loading file from s3 file Name: %s", moduleName));
    }
    S3Object s3Object = AWS_S3_CLIENT.getObject(new GetObjectRequest(AWS_S3_BUCKET_NAME, moduleName));
    
    S3ObjectInputStream objectContent = s3Object.getObjectContent();
    
    if (objectContent == null) {
      logger.info("Unable to acquire input stream to read properties for module: " + moduleName);
      throw new RuntimeException(String.format("Exception while loading file from s3 file Name: %s", moduleName));
    }

    try {
      
      properties.load(objectContent);
    } catch (IOException ex) {
      logger.error("Error reading properties file", ex);
      throw new RuntimeException(String.format("IOException while loading file from s3 file Name: %s", moduleName), ex);
    } finally {
      if (objectContent != null) {
        try {
          // An exception thrown from this finally block replaces any exception already thrown by
          // load.
          objectContent.close();
        } catch (IOException ex) {
          logger.error(String.format("Error closing input stream for properties file: %s", moduleName), ex);
          throw new RuntimeException(String.format("IOException while closing input stream for properties file: %s", moduleName), ex);
        }
      }
    }

    return properties;
  }
  
	/**
	 * loadProperties
	 * @param module モジュールネーム
	 * @return Returned Property
	 */
  private Properties loadProperties(String module) {

    logger.debug("Loading properties for module: " + module);

    Properties properties = new Properties();
    InputStream moduleInputStream = null;

    String moduleFileName = constructFilePath(getExternalFileLocation(module), module + ".properties");
    File moduleFile = new File(moduleFileName);

    // check external
    if (moduleFile.exists() && moduleFile.canRead()) {

      logger.debug("Loading " + module + " properties from file: " + moduleFileName);

      try {
        moduleInputStream = new FileInputStream(moduleFile);
      } catch (FileNotFoundException ex) {
        logger.error("Error reading properties from file: " + moduleFileName, ex);
      }
    }

    if (moduleInputStream == null) {
      logger.error("Unable to acquire input stream to read properties for module: " + module);
      return properties;
    }

    try {
      
      properties.load(moduleInputStream);
    } catch (IOException ex) {
      logger.error("Error reading properties", ex);
    } finally {
      if (moduleInputStream != null) {
        try {
          moduleInputStream.close();
        } catch (IOException ex) {
          logger.error("Error closing input stream for properties file", ex);
        }
      }
    }

    return properties;
  }
  
	/**
	 * readAllProperty
	 * @param moduleName module
	 * @return Returned properties
	 */
  public static Properties readAllProperty(String moduleName) {
    return getInstance().getAllProperties(moduleName);
  }
  
	/**
	 * readProperty
	 * @param module module
	 * @param property property
	 * @return Returned string
	 * @throws Exception exception
	 */
  public static String readProperty(String module, String property)
          throws Exception {

    return getInstance().getProperty(module, property);
  }
  
  /**
   * Checks whether the file exists on s3 using its object metadata
   * 
   * @param path
   * @return - true if s3 file is valid
   * @throws AmazonS3Exception
   *           - if s3 returns status code other than 404
   */
  public static boolean isValidS3File(String path)
      throws AmazonS3Exception, AmazonServiceException {
    boolean isValidFile = true;
    try {
      // A metadata request reads no body, so an object's existence can be tested without
      // downloading it.
      AWS_S3_CLIENT.getObjectMetadata(AWS_S3_BUCKET_NAME, path);
    } catch (AmazonS3Exception ex) {
      // A 404 means the object is absent and yields false; any other status is rethrown with the
      // path appended to the message.
      if (ex.getStatusCode() != 404) {
        throw new AmazonS3Exception(ex.getMessage().concat("file :").concat(path), ex );
      } 
      isValidFile = false;
    }
    return isValidFile;
  }
  
	/**
	 * getExternalFileLocation
	 * @param module module
	 * @return Returned string
	 */
  private String getExternalFileLocation(String module) {

    if (new File(PROPERTIES_FILE_LOCATION).exists()) {
      logger.info("PROPERTIES FILE LOCATION :"+PROPERTIES_FILE_LOCATION + " exist");
      return PROPERTIES_FILE_LOCATION;
    } else {
    	logger.info("PROPERTIES FILE LOCATION :"+PROPERTIES_FILE_DEFAULT_LOCATION + " exist");
    	return PROPERTIES_FILE_DEFAULT_LOCATION;
    }
  }

	/**
	 * constructFilePath
	 * @param dirPath DIRPATH
	 * @param fileName FILENAME
	 * @return Returned String
	 */
  private static String constructFilePath(String dirPath, String fileName) {

    String glueStr = (dirPath.charAt(dirPath.length() - 1) == '/') ? "" : "/";
    return dirPath + glueStr + fileName;
  }
}
