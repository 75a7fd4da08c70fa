package unnamed;

// Stand-in for the Kotlin standard library's isBlank: true when empty or only whitespace.
public final class xq {
   public static boolean O(CharSequence text) {
      return text.chars().allMatch(Character::isWhitespace);
   }
}
