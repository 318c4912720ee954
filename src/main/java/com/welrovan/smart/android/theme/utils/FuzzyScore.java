package com.welrovan.smart.android.theme.utils;

import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

/**
 * Scores how well a text contains the pattern's code points in order. Every matched code point
 * scores, more when it follows the previous match or starts a word; unmatched code points before
 * the first match cost a little.
 */
public class FuzzyScore {
    private static final int MATCH_BONUS = 1;
    private static final int ADJACENCY_BONUS = 5;
    private static final int WORD_START_BONUS = 10;
    private static final int LEADING_PENALTY = -1;
    private static final int MAX_LEADING_PENALTY = -3;

    private final int[] pattern;
    private final boolean detailedMatchIndices;

    public FuzzyScore(int[] pattern) {
        this(pattern, false);
    }

    public FuzzyScore(int[] pattern, boolean detailedMatchIndices) {
        this.pattern = pattern;
        this.detailedMatchIndices = detailedMatchIndices;
    }

    public MatchInfo match(int[] text) {
        MatchInfo matchInfo = new MatchInfo();
        int patternIndex = 0;
        int score = 0;
        int previousMatch = -2;
        int firstMatch = -1;
        for (int textIndex = 0; textIndex < text.length && patternIndex < pattern.length; textIndex++) {
            if (text[textIndex] != pattern[patternIndex]) {
                continue;
            }
            if (firstMatch < 0) {
                firstMatch = textIndex;
            }
            score += MATCH_BONUS;
            if (previousMatch == textIndex - 1) {
                score += ADJACENCY_BONUS;
            }
            if (textIndex == 0 || !Character.isLetterOrDigit(text[textIndex - 1])) {
                score += WORD_START_BONUS;
            }
            if (detailedMatchIndices) {
                matchInfo.addMatchedIndex(textIndex);
            }
            previousMatch = textIndex;
            patternIndex++;
        }
        matchInfo.match = patternIndex == pattern.length;
        if (matchInfo.match) {
            score += Math.max(MAX_LEADING_PENALTY, LEADING_PENALTY * firstMatch);
            matchInfo.score = score;
        }
        return matchInfo;
    }

    public static class MatchInfo {
        public boolean match;
        public int score;
        private List<Pair<Integer, Integer>> matchedSequences;

        void addMatchedIndex(int index) {
            if (matchedSequences == null) {
                matchedSequences = new ArrayList<>();
            }
            int last = matchedSequences.size() - 1;
            if (last >= 0 && matchedSequences.get(last).second == index) {
                // Extends the run that ends just before this index
                matchedSequences.set(last, new Pair<>(matchedSequences.get(last).first, index + 1));
            } else {
                matchedSequences.add(new Pair<>(index, index + 1));
            }
        }

        /**
         * Runs of matched code points as (start, end exclusive); empty unless the scorer was made
         * with detailed match indices.
         */
        public List<Pair<Integer, Integer>> getMatchedSequences() {
            if (matchedSequences == null) {
                return new ArrayList<>();
            }
            return matchedSequences;
        }
    }
}
