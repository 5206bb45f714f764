/*
 * Static lookup tables shared by the game: menu and prompt labels, per-team data and motion
 * vectors. Team data lives in parallel arrays of 30 entries, so one index selects a team's city
 * name, abbreviation, nickname and four ratings together. The class is abstract and holds only
 * static members, so its tables are read straight from the class. Most tables are final, but
 * offsetX, offsetY and faceOffSpots are not and can be changed at run time.
 */
package unnamed;

abstract public class GameConstants {

    public static final String[] menuOptions = {"PLAY", "RECORD", "HELP", "CREDITS", "EXIT"};
    public static final String[] difficultyOptions = {"EASY", "NORMAL", "HARD"};
    public static final String[] yesNoOptions = {"YES", "NO"};
    public static final String[] yesNoAltOptions = {"YES", "NO"};
    public static final String[] resumeOptions = {"RESUME"};

    /**
     * Parallel with cityAbbreviations and teamNicknames: index 2 is "NEW YORK", "NYR", "RANGERS*".
     * "NEW YORK" appears at indexes 1 and 2, so only the abbreviation or nickname tells those two
     * teams apart.
     */
    public static final String[] cityNames = {
        "NEW JERSEY", "NEW YORK", "NEW YORK", "PHILADELPHIA", "PITTSBURGH",
        "BOSTON", "BUFFALO", "MONTREAL", "OTTAWA", "TORONTO",
        "ATLANTA", "CAROLINA", "FLORIDA", "TAMPA BAY", "WASHINGTON",
        "CHICAGO", "COLUMBUS", "DETROIT", "NASHVILLE", "ST. LOUIS",
        "CALGARY", "COLORADO", "EDMONTON", "MINNESOTA", "VANCOUVER",
        "MIGHTY DUCKS* OF", "DALLAS", "LOS ANGELES", "PHOENIX", "SAN JOSE"
    };

    public static final String[] cityAbbreviations = {
        "NJ", "NYI", "NYR", "PHI", "PIT", "BOS", "BUF", "MTL", "OTT", "TOR",
        "ATL", "CAR", "FLA", "TB", "WSH", "CHI", "CBJ", "DET", "NAS", "STL",
        "CGY", "COL", "EDM", "MIN", "VAN", "ANA", "DAL", "LA", "PHX", "SJ"
    };

    public static final String[] teamNicknames = {
        "DEVILS*", "ISLANDERS*", "RANGERS*", "FLYERS*", "PENGUINS*",
        "BRUINS*", "SABRES*", "CANADIENS*", "SENATORS*", "MAPLE LEAFS*",
        "THRASHERS*", "HURRICANES*", "PANTHERS*", "LIGHTNING*", "CAPITALS*",
        "BLACKHAWKS*", "BLUE JACKETS$", "RED WINGS*", "PREDATORS*", "BLUES*",
        "FLAMES*", "AVALANCHE*", "OILERS*", "WILD*", "CANUCKS*",
        "ANAHEIM", "STARS$", "KINGS*", "COYOTES*", "SHARKS*"
    };

    public static final short[]  shortSeeds = { 31, 11, 10, 3, 24, 8 };
    public static final short[]  shortOffsets = { 6, 18, 34, 29, 38, 39 };

    /**
     * The four rating tables also hold 30 entries, one per team, with values 1 to 3.
     */
    public static final byte[]  speedRatings = { 1, 3, 1, 2, 3, 3, 2, 2, 1, 3, 3, 1, 2, 1, 2, 1, 1, 2, 3, 2, 1, 3, 2, 3, 3, 2, 2, 2, 1, 3 };
    public static final byte[]  defenseRatings = { 2, 2, 1, 3, 2, 3, 2, 3, 3, 3, 1, 1, 3, 1, 1, 1, 1, 3, 2, 3, 2, 3, 3, 1, 1, 1, 2, 2, 2, 2 };
    public static final byte[]  offenseRatings = { 3, 3, 3, 1, 1, 2, 1, 2, 2, 1, 3, 1, 2, 1, 2, 2, 1, 3, 1, 3, 3, 2, 2, 3, 2, 1, 3, 3, 2, 3 };
    public static final byte[]  powerRatings = { 2, 3, 3, 2, 1, 2, 3, 3, 3, 2, 2, 2, 1, 1, 1, 3, 1, 3, 2, 2, 3, 1, 3, 3, 3, 1, 2, 2, 1, 2 };

    /**
     * Mutable statics, unlike the final tables around them.
     */
    public static int  offsetX = 72;
    public static int  offsetY = 72;

    /**
     * Three ascending limits: 10000, 20000, 30000.
     */
    public static final long[]  thresholds = {
        10000L, 20000L, 30000L
    };

    /**
     * Eight (dx, dy) steps: indexes 0 to 2 have dx -9 or -11, 3 to 5 have dx +9 or +11, and 6 and
     * 7 move along y only. Diagonals use 9 per axis, about 12.7 overall, against 11 for straight
     * moves.
     */
    public static final byte[][]  ballVelocities = {
        { -9, -9 },
        { -11, 0 },
        { -9, 9 },
        { 9, -9 },
        { 11, 0 },
        { 9, 9 },
        { 0, -11 },
        { 0, 11 }
    };

    /**
     * Two sets in the same direction order as ballVelocities, with 3 and 5 per axis, so the second
     * set is the stronger one.
     */
    public static final byte[][][]  spinVectors = {{
            { -3, -3 },
            { -3, 0 },
            { -3, 3 },
            { 3, -3 },
            { 3, 0 },
            { 3, 3 },
            { 0, -3 },
            { 0, 3 }
        }, {
            { -5, -5 },
            { -5, 0 },
            { -5, 5 },
            { 5, -5 },
            { 5, 0 },
            { 5, 5 },
            { 0, -5 },
            { 0, 5 }
        }
    };

    /**
     * Shape is [1][2][3][2]: one outer set holding two groups of three (x, y) pairs.
     */
    public static short[][][][]  faceOffSpots = {{
            {
                { -20, 4 },
                { -58, 30 },
                { -166, 0}
            }, {
                { 12, 4 },
                { 50, -25 },
                { 144, 0 }
            }
        }};

    /**
     * All values fall within 0 to 7, the index range of the eight-entry direction tables above.
     */
    public static final byte[]  pattern = { 1, 0, 2, 7, 6 };
    public static final byte[]  pattern2 = { 4, 3, 2, 7, 6 };

}
