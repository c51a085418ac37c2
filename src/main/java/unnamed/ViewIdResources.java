/*
 * Holds 17 alphabetically named int fields valued one apart, from add_fantasy at 0x7f0d0000 to
 * standings at 0x7f0d0010. They are static and reassignable.
 */
package unnamed;

public final class ViewIdResources {

    public static int add_fantasy = 0x7f0d0000;
    public static int add_fav = 0x7f0d0001;
    public static int add_friend = 0x7f0d0002;
    public static int bell = 0x7f0d0003;
    public static int checkin = 0x7f0d0004;
    public static int delete = 0x7f0d0005;
    public static int follow = 0x7f0d0006;
    public static int graph = 0x7f0d0007;
    public static int help = 0x7f0d0008;
    public static int info = 0x7f0d0009;
    public static int invite_rivals = 0x7f0d000a;
    public static int refresh = 0x7f0d000b;
    public static int settings = 0x7f0d000c;
    public static int share = 0x7f0d000d;
    public static int sort = 0x7f0d000e;
    /**
     * Differs from StringResources.sports, which is 0x7f070091.
     */
    public static int sports = 0x7f0d000f;
    public static int standings = 0x7f0d0010;

}
