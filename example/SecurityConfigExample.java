import com.jaltatia.mgmt.infrastructure.utilities.FipsUtil;
import com.jaltatia.mgmt.infrastructure.utilities.SecurityConfigUtil;
import com.jaltatia.mgmt.infrastructure.utilities.SecurityConfingData;

/** Prints the security settings of a keytype, or one key of it, then the FIPS mode and the cipher suite count. */
public class SecurityConfigExample {
  public static void main(String[] args) throws Exception {
    SecurityConfigUtil securityConfigUtil = new SecurityConfigUtil();
    // args[0] is the keytype and args[1] the key; any further arguments are ignored.
    if (args.length > 1) {
      SecurityConfingData data = securityConfigUtil.getByKeyAndKeyType(args[0], args[1]);
      System.out.println(data == null ? "No " + args[1] + " of keytype " + args[0] : data.getKey() + " = " + data.getValue());
    } else {
      // Needs at least the keytype argument; with no arguments args[0] throws.
      for (SecurityConfingData data : securityConfigUtil.getByKeyType(args[0])) {
        System.out.println(data.getKey() + " = " + data.getValue());
      }
    }
    System.out.println("FIPS enabled: " + FipsUtil.isFipsEnabled());
    System.out.println("Cipher suites: " + FipsUtil.getCiphers().size());
    System.exit(0);
  }
}
