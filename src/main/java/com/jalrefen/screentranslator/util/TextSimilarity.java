/*
 * distance fills a table of (source length + 1) by (target length + 1) cells. Cell i, j holds the
 * cheapest cost of turning the first i source characters into the first j target characters, and
 * the answer is the last cell. Time and memory both grow with the product of the two lengths.
 */
package com.jalrefen.screentranslator.util;

/**
 * Edit distance between two strings (optimal string alignment): each deleted, inserted or
 * replaced character and each swap of two neighbouring characters costs its own unit.
 */
public class TextSimilarity {
    private final int deleteCost;
    private final int insertCost;
    private final int replaceCost;
    private final int swapCost;

    public TextSimilarity(int deleteCost, int insertCost, int replaceCost, int swapCost) {
        this.deleteCost = deleteCost;
        this.insertCost = insertCost;
        this.replaceCost = replaceCost;
        this.swapCost = swapCost;
    }

    public int distance(String source, String target) {
        int[][] d = new int[source.length() + 1][target.length() + 1];
        for (int i = 0; i <= source.length(); i++) {
            // Turning i characters into nothing takes i deletions, and building j characters from
            // nothing takes j insertions.
            d[i][0] = i * deleteCost;
        }
        for (int j = 0; j <= target.length(); j++) {
            d[0][j] = j * insertCost;
        }
        for (int i = 1; i <= source.length(); i++) {
            for (int j = 1; j <= target.length(); j++) {
                char s = source.charAt(i - 1);
                char t = target.charAt(j - 1);
                int best = Math.min(d[i - 1][j] + deleteCost, d[i][j - 1] + insertCost);
                // Equal characters carry over the diagonal cost for free; otherwise one
                // replacement is charged.
                best = Math.min(best, d[i - 1][j - 1] + (s == t ? 0 : replaceCost));
                // The swap case checks two crossed neighbours. For "ab" to "ba" with every cost 1,
                // the replace route costs 2 but the swap costs d[0][0] + 1 = 1.
                if (i > 1 && j > 1 && s == target.charAt(j - 2) && source.charAt(i - 2) == t) {
                    best = Math.min(best, d[i - 2][j - 2] + swapCost);
                }
                d[i][j] = best;
            }
        }
        return d[source.length()][target.length()];
    }
}
