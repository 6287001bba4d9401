package com.lanvebex.infra.scrambling;

import com.matrixone.jsystem.util.Base64Utils;
import com.matrixone.jsystem.xml.Factory;
import com.matrixone.jsystem.xml.IOutputSource;
import com.matrixone.jsystem.xml.IReader;
import com.matrixone.jsystem.xml.IWriter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.xml.sax.InputSource;

/**
 * 
 * the class that handle key stores. It is able to store and retrieve login/password from a file
 *
 */
public final class KeyStore
{
	/**
	 * Nothing is read from the file until load(); the store starts empty.
	 */
	private final String _path;
	private Map<String, String> _store = new HashMap<String, String>();
	private IScrambling _scrambler = ScramblingFactory.getInstance();
	
	/**
	 * constructor, create a new instance working with the key store located at specified path
	 * 
	 * @param pPath the file where to load/save
	 */
	public KeyStore(String pPath)
	{
		_path = pPath;
	}
	
	/**
	 * getter to get the keystore
	 *  
	 * @return the keystore configured path
	 */
	public String getPath()
	{
		return _path;
	}
	
	
	/**
	 * to add or replace a key. It indicates for which service it is. The key will be composed of a login and a password
	 * 
	 * @param pServiceIdentifier the service name (typically the host name)
	 * @param pLogin the login
	 * @param pPassword the password
	 */
	public void setKey(String pServiceIdentifier, String pLogin, char[] pPassword)
	{
		// build data
		byte[] encodage = (new Random().nextInt() + ":" + pLogin + ":" + new String(pPassword)).getBytes();
		// get a new key
		String key = _scrambler.getNewKey();
		// scrambling
		_scrambler.scramble(encodage, 0, encodage.length, key);
		// formatting
		String encodageFormate = Base64Utils.encode(encodage);
		// storing
		encodageFormate = _scrambler.getVersion() + ":" + key + ":" + encodageFormate;
		// The stored entry has the form "<version>:<key>:<base64>". The scrambled text is "<random
		// int>:<login>:<password>". The random prefix gives the same login and password different
		// bytes on each call. It also places the login after the first colon, since a negative
		// number brings only a minus sign. A login with a colon is cut on reading; a password may
		// hold colons.
		_store.put(pServiceIdentifier, encodageFormate);
	}
	
	/**
	 * to delete an entry from the keystore.
	 * 
	 * @param pServiceIdentifier the service to delete. If no value is found, it has no effect
	 */
	public void deleteKey(String pServiceIdentifier)
	{
		// A null service is ignored, and removing an absent service has no effect.
		if (pServiceIdentifier != null)
		{
			_store.remove(pServiceIdentifier);
		}
	}
	
	
	/**
	 * getter to return a list of all entries
	 * 
	 * @return a list containing all services stored
	 */
	public List<String> getStoredServices()
	{
		// A copy; changing it leaves the store untouched.
		return new ArrayList<String>(_store.keySet());
	}
	
	/**
	 * getter that return all stored data for a specified service
	 * 
	 * @param pServiceIdentifier the service
	 * @return the data raw encryption of the service
	 */
	private final String getStoredFields( String pServiceIdentifier)
	{
		// Returns the unscrambled "<random>:<login>:<password>" text, or null when the service is
		// absent or the entry lacks two colons. The version field is skipped and the default
		// scrambler is used.
		String retour = null;
		
		if (pServiceIdentifier != null)
		{
			// get value
			String entry = _store.get(pServiceIdentifier);
			if (entry != null)
			{
				// search version
				int cursor = entry.indexOf(':');
				if (cursor > 0)
				{
					int secondsep = entry.indexOf(':', cursor+1);
					if (secondsep > 0)
					{
						// get scrambling key
						String key = entry.substring(cursor+1, secondsep);
						// get the content field only
						byte[] content = Base64Utils.decode(entry.substring(secondsep+1));
						// unscramble
						_scrambler.unscramble(content, 0, content.length, key);
						// Decoded with the platform charset, as setKey encoded it with getBytes().
						retour = new String(content);
					}
				}
			}
		}
		return retour;
	}
	
	/**
	 * getter of stored login
	 * 
	 * @param pServiceIdentifier the service
	 * @return the login stored for this service
	 */
	public String getLogin( String pServiceIdentifier)
	{
		String retour = null;
		
		// decrypte les champs
		String decrypte = getStoredFields(pServiceIdentifier);
		if (decrypte != null)
		{
			// recuperation du login
			if (decrypte != null)
			{
				int cursor = decrypte.indexOf(':');
				if (cursor > 0)
				{
					int secondesep = decrypte.indexOf(':', cursor+1);
					if (secondesep > 0)
					{
						// The text between the first and second colons.
						retour = decrypte.substring(cursor+1, secondesep);
					}
				}
			}
		}
		
		return retour;
	}
	
	/**
	 * getter for the password
	 * 
	 * @param pServiceIdentifier the service to return the password for
	 * @return binary echoded password
	 */
	public char[] getPassword(String pServiceIdentifier)
	{
		char[] retour = null;
		
		// decrypte les champs
		String decrypte = getStoredFields(pServiceIdentifier);
		if (decrypte != null)
		{
			// recuperation du mot de passe
			if (decrypte != null)
			{
				int cursor = decrypte.indexOf(':');
				if (cursor > 0)
				{
					int secondesep = decrypte.indexOf(':', cursor+1);
					// Everything after the second colon, colons included.
					retour = decrypte.substring(secondesep+1).toCharArray();
				}
			}
		}
		
		return retour;
	}
	
	
	/**
	 * check if the file of the key store exists
	 * @return true if exists
	 */
	public boolean fileExists()
	{
		return (new File(_path)).exists();
	}
	
	/**
	 * persist the stored key in the file
	 * 
	 * @throws Exception
	 */
	public void save() throws Exception
	{
		// create file
		File fichier = new File(_path);
		
		// create directory
		File repertoire = fichier.getParentFile();
		// Missing parent directories are created so the stream below can open the file.
		if (repertoire != null && !repertoire.exists())
		{
			repertoire.mkdirs();
		}
		
		// store
		Factory factory = Factory.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl");
		// The file is truncated and the whole store is written. Entries follow HashMap order.
		try (FileOutputStream fos = new FileOutputStream(fichier))
		{
			IOutputSource sortie = factory.createOutputSource(fos);
			Map<String, String> map =new HashMap<String, String>();  
			map.put("CATEncoding", "UTF-8");
			IWriter ecrivain = factory.createWriter(sortie, map);
			ecrivain.writeStartDocument(true);
			ecrivain.writeStartElement("keyStore");
			
			// write all entries
			Iterator<String> iterateur = _store.keySet().iterator();
			
			while (iterateur.hasNext())
			{
				ecrivain.writeStartElement("key");
				
				ecrivain.writeStartElement("service");
				String service = iterateur.next();
				ecrivain.writeCharacters(service);
				ecrivain.writeEndElement();
				
				ecrivain.writeStartElement("value");
				ecrivain.writeCharacters(_store.get(service));
				ecrivain.writeEndElement();
				
				ecrivain.writeEndElement();
			}
			
			ecrivain.writeEndElement();
			ecrivain.writeEndDocument();
		}
	}
	
	
	/**
	 * merge 2 file keystore. If destination key store exist it merge source data to the one already existing.
	 * Finally call method save of destination keyStore and return destination keyStore
	 * 
	 * @param pDestination the destination path. If the file doesn't exist, it will be created
	 * @param pSource the source path. Can be the same as destination to add a file in the same KeyStore
	 * @return the file merged
	 * @throws KeyStoreException
	 */
	public KeyStore merge(String pDestination, String pSource) throws KeyStoreException
	{
		// create objects
		KeyStore kSDestination = new KeyStore(pDestination);
		// Works on new instances; this instance's store is neither read nor changed.
		KeyStore kSSource = new KeyStore(pSource);
		
		// check if file exits
		if (kSSource.fileExists())
		{
			// loading..
			try
			{
				kSSource.load();
				// load destination if exist
				if (kSDestination.fileExists())
				{
					kSDestination.load();
				}
				// map it
				kSDestination._store.putAll(kSSource._store);
				// and save
				kSDestination.save();
				return kSDestination;
				
			}
			catch (Exception e)
			{
				// load and save errors, even KeyStoreExceptions, are wrapped here.
				throw new KeyStoreException("fail to merge keystores.", e);
			}
		} else {
			throw new KeyStoreException("Can not merge non-existing keystore");
		}
	}
	
	
	/**
	 * load the data from the file configured in the contructor
	 * 
	 * @throws Exception
	 */
	public void load() throws Exception
	{
		// get the file
		File fichier = new File(_path);
		
		// reading and loading data
		try (FileInputStream fis = new FileInputStream(fichier))
		{
			
			InputSource entree = new InputSource(fis);
			// create the reader
			Factory factory = Factory.createInstance("com.matrixone.jsystem.xml.impl.FactoryImpl");
				// The store is cleared only once the file has opened and the reader exists. A
				// parse error midway leaves the entries read so far.
				IReader lecteur = factory.createReader(entree, new HashMap<String, String>());

				// reinit content
				_store.clear();
				
				// current depth in the XML tree
				int profondeur = 0;
				// Depth 0 is outside keyStore, 1 inside keyStore, 2 inside key, 3 inside service
				// or value. Only that nesting is accepted; any other tag throws.
				int event;
				String service = null;
				String pass = null;
				StringBuffer buffer = new StringBuffer(64);
				boolean rapatriement = false;
				String nom;
				
				// let's go
				while ((event = lecteur.next()) != 7)// End Doc
				{
				    switch (event)
				    {
				        case 1: // Start Tag
				        	nom = lecteur.getName();
				            if ((profondeur == 0) && nom.equals("keyStore"))
				            {
				            	profondeur++;
				            }
				            else if ((profondeur == 1) && nom.equals("key"))
				            {
				            	profondeur++;
				            	service = null;
				            	pass = null;
				            }
				            else if ((profondeur == 2) && nom.equals("service"))
				            {
				            	profondeur++;
				            	if (service == null)
					            {
				            		rapatriement = true;
				            		buffer.setLength(0);
					            }
				            	else
				            	{
				            		throw new KeyStoreException("in " + _path + ": line " + lecteur.getLine() + ": cannot have twice a <service> tag inside a given <key>");
				            	}
				            }
				            else if ((profondeur == 2) && nom.equals("value"))
				            {
				            	profondeur++;
				            	if (pass == null)
					            {
				            		rapatriement = true;
				            		buffer.setLength(0);
					            }
				            	else
				            	{
				            		throw new KeyStoreException("in " + _path + ": line " + lecteur.getLine() + ": cannot have twice a <value> tag inside a given <key>");
				            	}
				            }
				            else
				            {
				            	throw new KeyStoreException("in " + _path + ": line " + lecteur.getLine() + ": unexpected tag: " + nom);
				            }
				            break;
				        case 2: // End Tag
				        	// Depth is lowered first, so it matches the value it had when the tag
				        	// opened.
				        	profondeur--;
				        	nom = lecteur.getName();
				            if ((profondeur == 0) && nom.equals("keyStore"))
				            {
				            	// nothing to do
				            }
				            else if ((profondeur == 1) && nom.equals("key"))
				            {
				            	if (service == null)
				            	{
				            		throw new KeyStoreException("in " + _path + ": line " + lecteur.getLine() + ": a <key> has no <service> tag!!");
				            	}
				            	if (pass == null)
				            	{
				            		throw new KeyStoreException("in " + _path + ": line " + lecteur.getLine() + ": a <key> with <service>=" + service + "has no <value tag>!!");
				            	}
				                // A later key with the same service replaces the earlier one.
				                _store.put(service, pass);
				            }
				            else if ((profondeur == 2) && nom.equals("service"))
				            {
				            	rapatriement = false;
				            	if (buffer.length() > 0 )
				            	{
				            		service = buffer.toString();
				            	}
				            	else
				            	{
				            		throw new KeyStoreException("in " + _path + ": line " + lecteur.getLine() + ": no value between <service>...</service> tags!!");
				            	}
				            }
				            else if ((profondeur == 2) && nom.equals("value"))
				            {
				            	rapatriement = false;
				            	if (buffer.length() > 0 )
				            	{
				            		pass = buffer.toString();
				            	}
				            	else
				            	{
				            		throw new KeyStoreException("in " + _path + ": line " + lecteur.getLine() + ": no value between <value>...</value> tags!!");
				            	}
				            }
				            else
				            {
				            	throw new KeyStoreException("in " + _path + ": line " + lecteur.getLine() + ": unexpected ending tag: " + nom);
				            }
				            break;
				        case 3: // Text
				        	String value = lecteur.getText();
					    	// Whitespace-only text is ignored everywhere. Other text is allowed
					    	// only inside service or value and may come in several chunks, hence
					    	// the buffer.
					    	if (value.trim().length() > 0)
					    	{
			        			if (rapatriement)
					            {
			        				buffer.append(value);
					            }
					    		else
					    		{
					    			throw new KeyStoreException("in " + _path + ": line " + lecteur.getLine() + ": unexpected character data: " + value);
					    		}
					    	}
				            break;
				    }
				}
		}
		catch (Exception e)
		{
			throw new KeyStoreException("fail to load the key store file.", e);
		}
	}
}
