// Stand-in for Bukkit's chat colours: each one prints as the section sign and its code.
package org.bukkit;

public enum ChatColor
{
    DARK_AQUA('3'), DARK_RED('4'), GREEN('a'), RED('c');

    private final char code;

    ChatColor(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }

    /**
     * Null throws here; Bukkit returns null.
     */
    public static String stripColor(String text) {
        return text.replaceAll("\u00a7.", "");
    }
}
