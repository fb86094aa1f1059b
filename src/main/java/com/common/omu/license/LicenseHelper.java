/*
 * Keeps a license in a local file and checks it against a remote license service. The file holds
 * bytes encrypted with the machine's system UUID as the key. The constructor loads the raw bytes
 * into user, getLicenseEntry decrypts and parses them, and saveLicense encrypts a new entry and
 * writes it back. performEnterNewLicense runs a loop of prompt, server check and save.
 * isLicenseEntryValid rechecks a stored entry and rewrites the file when the server reply differs.
 * All of these share the user bytes and the path, so each save replaces whatever was loaded.
 */
package com.common.omu.license;

import com.sparescripts.helper.EncryptionHelper;
import com.sparescripts.helper.JSONParserF;
import com.sparescripts.swing.containers.RequestEntry;
import com.sparescripts.utils.SimpleRequest;
import com.sparescripts.utils.SimpleRequestHandler;
import com.sparescripts.utils.SystemUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.ParseException;

public class LicenseHelper {
    private Logger log = LogManager.getLogger(LicenseHelper.class);

    /**
     * States for the loop in performEnterNewLicense; STATE_NONE ends it.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_ENTER_LICENSE = 1;
    private static final int STATE_CHECK_LICENSE = 2;
    private static final int STATE_FINISH = 3;

    /**
     * Results of isLicenseEntryValid. STATUS_ERROR means there was no usable server reply, while
     * STATUS_NOT_VALID means the reply said the key is not active.
     */
    public static final int STATUS_VALID = 0;
    public static final int STATUS_NOT_VALID = 1;
    public static final int STATUS_ERROR = 2;

    /**
     * Encrypted file contents as last loaded or saved; null when no file was read or the last
     * encryption failed.
     */
    private byte[] user = null;

    private int lhState = STATE_NONE;

    private String systemUUID = null;

    private JFrame frame = null;

    private String path = "";

    public LicenseHelper(JFrame frame, String path)
    {
        this.frame = frame;
        this.path = path;

        loadUserProperties(path);

        // If no UUID is found, systemUUID stays null and the later encrypt and decrypt calls run
        // without setEncryptionKey.
        String uuid = SystemUtils.getSystemUUID();

        if(uuid != null && !uuid.isEmpty())
        {
            systemUUID = uuid;
        }

        if(systemUUID == null)
        {
            log.error("Unable to read the system UUID");
        }
        else
        {
            // the UUID is the encryption key, so its value is not logged
            log.info("SystemUUID loaded");
        }
    }

    public String getSystemUUID()
    {
        return systemUUID;
    }

    /**
     * Reads the whole file into user only when path names a regular file; a missing file or a read
     * error leaves user as it was.
     */
    public void loadUserProperties(String path)
    {
        File f = new File(path);

        if(f.isFile())
        {
            try (FileInputStream fis = new FileInputStream(f))
            {
                user = fis.readAllBytes();
            }
            catch(Exception e)
            {
                log.error("Unable to load " + path, e);
            }
        }
    }

    /**
     * Returns early when user is null, so a failed encryption never overwrites the existing file.
     */
    public void saveUserProperties()
    {
        if(user == null)
        {
            return;
        }

        File f = new File(path);

        try (FileOutputStream fos = new FileOutputStream(f))
        {
            fos.write(user);
        }
        catch(Exception e)
        {
            log.error("Unable to store " + path, e);
        }
    }

    /**
     * Returns null when nothing was loaded, decryption fails, the text does not split into exactly
     * three "@" fields, or the timestamp is missing, unparsable or zero. Example:
     * "K1@1700000000@expired" gives key K1, timestamp 1700000000 and status EXPIRED; any status
     * word other than valid or expired becomes INVALID.
     */
    public LicenseEntry getLicenseEntry()
    {
        EncryptionHelper eh = new EncryptionHelper();

        if(user == null)
        {
            return null;
        }

        if(systemUUID != null)
        {
            eh.setEncryptionKey(systemUUID);
        }

        byte[] source = null;

        try
        {
            source = eh.decrypt(user);
        }
        catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException | IllegalBlockSizeException e)
        {
            log.error("Unable to decrypt " + path, e);
        }

        if(source == null)
        {
            return null;
        }

        // Decoded with the platform default charset, the same one getBytes uses in saveLicense, so
        // the text reads back as it was written.
        String[] vals = new String(source).split("@");

        if(vals.length == 3)
        {
            String license = vals[0];
            int status = LicenseEntry.INVALID;
            long timestamp = 0l;

            try
            {
                timestamp = Long.valueOf(vals[1]);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }

            // A zero timestamp, including one that failed to parse, counts as no stored license.
            if(timestamp == 0l)
            {
                return null;
            }

            if(vals[2].toLowerCase().equals("valid"))
            {
                status = LicenseEntry.VALID;
            }
            else if(vals[2].toLowerCase().equals("expired"))
            {
                status = LicenseEntry.EXPIRED;
            }
            else
            {
                status = LicenseEntry.INVALID;
            }

            return new LicenseEntry(license, timestamp, status);
        }

        return null;
    }

    /**
     * Loops until STATE_NONE. Cancelling the dialog ends it with false. A failed or non-200 reply
     * shows an error and goes back to the prompt, and an inactive key asks whether to retry. An
     * active key is saved as VALID with the server's expiration date, and the loop ends with true.
     */
    public boolean performEnterNewLicense()
    {
        lhState = STATE_ENTER_LICENSE;

        String license = "";
        Long expirationDate = 0l;
        boolean result = false;

        while(lhState != STATE_NONE)
        {
            if(lhState == STATE_ENTER_LICENSE)
            {
                // A null result from the dialog ends the loop with result still false.
                license = new DialogEnterLicense(frame).showDialog("");

                if(license == null)
                {
                    lhState = STATE_NONE;
                    continue;
                }

                lhState = STATE_CHECK_LICENSE;
            }
            else if(lhState == STATE_CHECK_LICENSE)
            {
                SimpleRequest request = performCheckLicenseRequest(license);

                // Local codes: 0 means active, 1 means no usable reply (an unparsable body or a
                // non-200 code), and 2 means the reply parsed but the status is not active. The
                // body is parsed before the response code is checked, so an error reply can still
                // set expirationDate, but it still leads back to the prompt.
                int status = 0;

                LicenseJSON json = parseLicenseString(request.getMessage());

                if(json == null)
                {
                    status = 1;
                }
                else
                {
                    expirationDate = json.getExpirationDate();

                    if(request.getResponceCode() != 200)
                    {
                        status = 1;
                    }
                    else
                    {
                        if(!json.isValid())
                        {
                            status = 2;
                        }
                    }
                }

                if(status == 1)
                {
                    JOptionPane.showMessageDialog(frame, "Cannot connect to the validation server, \ncheck your internet connection and try again.", "Error", JOptionPane.ERROR_MESSAGE);
                    lhState = STATE_ENTER_LICENSE;
                    continue;
                }
                else if(status == 2)
                {
                    int option = 0;
                    // Only the wording depends on the product names: without the product name
                    // checked here the message is generic, otherwise it quotes the server's status
                    // word.
                    if(!json.getProductNames().toLowerCase().contains("wiring planner"))
                    {
                        option = JOptionPane.showConfirmDialog(frame, "License is invalid. Try again?", "Invalid License", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                    }
                    else
                    {
                        option = JOptionPane.showConfirmDialog(frame, "License is " + json.getStatus() + ". Try again?", json.getStatus() + " License", JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE);
                    }

                    if(option == JOptionPane.YES_OPTION)
                    {
                        lhState = STATE_ENTER_LICENSE;
                    }
                    else
                    {
                        lhState = STATE_NONE;
                    }

                    continue;
                }

                // Reached only with code 0, that is, an active key from a 200 reply.
                lhState = STATE_FINISH;
            }
            else if(lhState == STATE_FINISH)
            {
                saveLicense(license, LicenseEntry.VALID, expirationDate);
                result = true;
                lhState = STATE_NONE;
            }
        }

        return result;
    }

    /**
     * Replaces user with the encrypted text of a new entry, then writes it to path. If encryption
     * throws, user becomes null and the file is left untouched. A null license returns at once.
     */
    private void saveLicense(String license, int status, long timestamp)
    {
        if(license == null)
        {
            return;
        }

        LicenseEntry le = new LicenseEntry(license, timestamp, status);

        EncryptionHelper eh = new EncryptionHelper();

        if(systemUUID != null)
        {
            eh.setEncryptionKey(systemUUID);
        }

        byte[] byteArray = null;
        try
        {
            byteArray = eh.encrypt(le.generateString().getBytes());
        } catch (InvalidKeyException e) {
            log.error("Unable to encrypt " + path, e);
        } catch (NoSuchPaddingException e) {
            log.error("Unable to encrypt " + path, e);
        } catch (NoSuchAlgorithmException e) {
            log.error("Unable to encrypt " + path, e);
        } catch (BadPaddingException e) {
            log.error("Unable to encrypt " + path, e);
        } catch (IllegalBlockSizeException e) {
            log.error("Unable to encrypt " + path, e);
        }

        user = byteArray;

        saveUserProperties();
    }

    private SimpleRequest performCheckLicenseRequest(String license)
    {
        if(license == null)
        {
            return null;
        }

        // The key is URL-encoded as the query value, so characters such as spaces or "&" in it
        // cannot change the request.
        // The system property license.server (scheme, host and port) overrides the server address.
        return new SimpleRequestHandler().performHTTPRequest(new RequestEntry(System.getProperty("license.server", "https://license-server.example") + "/PanelPlanner/get_licence_info.php?sn=" + URLEncoder.encode(license, StandardCharsets.UTF_8)));
    }

    /**
     * The raw body is wrapped as {"License": body} before parsing, and a result comes back only
     * when the parser yields a LicenseJSON under TAG. Null input, a parse error or any other value
     * type gives null.
     */
    private LicenseJSON parseLicenseString(String license)
    {
        if(license == null)
        {
            return null;
        }

        JSONParserF p = new JSONParserF();
        Object obj = null;
        LicenseJSON json = null;
        try
        {
            obj = p.parse("{\"" + LicenseJSON.TAG + "\":" + license +"}");
        }
        catch (ParseException e)
        {
            e.printStackTrace();
        }

        Object retObj = null;

        if(obj instanceof JSONObject)
        {
            retObj = ((JSONObject) obj).get(LicenseJSON.TAG);
        }

        if(retObj instanceof LicenseJSON)
        {
            json = (LicenseJSON) retObj;
        }

        return json;
    }

    /**
     * Returns STATUS_ERROR for a failed request, a non-200 code or an unparsable body, and leaves
     * the file alone. Otherwise it returns STATUS_VALID or STATUS_NOT_VALID from the server
     * status, first rewriting the file when the stored entry no longer matches the reply. le must
     * not be null.
     */
    public int isLicenseEntryValid(LicenseEntry le)
    {
        SimpleRequest request = performCheckLicenseRequest(le.getLicense());

        LicenseJSON json = null;

        if(request != null && request.getResponceCode() == 200)
        {
            json = parseLicenseString(request.getMessage());
        }
        else
        {
            return STATUS_ERROR;
        }

        if(json == null)
        {
            return STATUS_ERROR;
        }

        if(json.isValid())
        {
            if(!le.equalsJSON(json))
            {
                saveLicense(le.getLicense(), LicenseEntry.VALID, json.getExpirationDate());
            }
            return STATUS_VALID;
        }
        else
        {
            // An inactive reply never matches, because equalsJSON requires "active", so this
            // branch always rewrites the file as INVALID with the server's date.
            if(!le.equalsJSON(json))
            {
                saveLicense(le.getLicense(), LicenseEntry.INVALID, json.getExpirationDate());
            }
            return STATUS_NOT_VALID;
        }
    }

    /**
     * Round-trips a fixed test string through encrypt and decrypt with no key set, and prints the
     * original, encrypted and decrypted forms.
     */
    public static void main(String[] args)
    {
        EncryptionHelper eh = new EncryptionHelper();

        String msg = "TEST_ENCRYPTION_ASDASDSADASDASDASDASDASDJKNKUNKJNASJKFNKJLASNFKJASNFKJSANF";

        byte[] data = msg.getBytes();

        System.out.println("MSG: " + new String(data));

        byte[] encData = null;
        try {
            encData = eh.encrypt(data);
        } catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException
                | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        System.out.println("Encrypted: " + new String(encData));

        byte[] decrData = null;
        try {
            decrData = eh.decrypt(encData);
        } catch (InvalidKeyException | NoSuchPaddingException | NoSuchAlgorithmException | BadPaddingException
                | IllegalBlockSizeException e) {
            e.printStackTrace();
        }

        System.out.println("Decrypted: " + new String(decrData));
    }
}
