package criteria;

/** The name BroadcastChatController calls app.util.AppUtils by (fully qualified); its members are AppUtils'. */
public abstract class AppUtils extends app.util.AppUtils {
}
