import com.elnelor.common.StrCls;

/**
 * Prints the name under which the app looks for a page image or page sound while GlobalCache.autoSync
 * is set (LocalDatabase.getPageImageName / getSoundFileName), made with the app's own encoder.
 * Run after a build: java -cp target/classes stubs/EncodedNames.java enbook3a_p1.jpg enbook3a_u1.mp3
 */
public class EncodedNames {
    public static void main(String[] names) {
        for (String name : names) {
            String encoded = StrCls.encryptText(name, name, StrCls.byteSum(name));
            System.out.println(name + " " + (name.endsWith(".jpg") ? "img" + encoded + ".jpg" : "sound" + encoded + ".mp3"));
        }
    }
}
