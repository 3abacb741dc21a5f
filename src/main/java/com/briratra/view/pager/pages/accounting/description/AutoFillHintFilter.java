/*
 * Ranks the entries of a frequency dictionary that match a typed prefix and returns at most a
 * fixed number of them. getFilteredByPrefix collects the matching keys, then getMostFrequentWords
 * keeps the most frequent ones. getMostFrequentWords works on a copy of the dictionary because it
 * removes entries as it picks them.
 */
package com.briratra.view.pager.pages.accounting.description;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AutoFillHintFilter
{
	private final int valuesToDisplayMaxCount;

	public AutoFillHintFilter(int valuesToDisplayMaxCount)
	{
		this.valuesToDisplayMaxCount = valuesToDisplayMaxCount;
	}

	/**
	 * Returns the top frequencies in ascending order, with the lowest of the kept ones first.
	 * Example with a=5, b=2, c=9 and a maximum of 2: the sorted frequencies are [2,5,9], i=1 takes
	 * index 1 (5, a), i=0 takes index 2 (9, c), giving [a, c].
	 */
	private ArrayList<String> getMostFrequentWords(ArrayList<String> words, Map<String, Integer> dictionary)
	{
		int valuesToDisplay = Math.min(words.size(), valuesToDisplayMaxCount);
		List<Integer> fieldFrequency = new ArrayList<>();
		for (String word : words) {
			fieldFrequency.add(dictionary.get(word));
		}
		Collections.sort(fieldFrequency);
		int lastIndex = fieldFrequency.size() - 1;
		ArrayList<String> wordsFiltered = new ArrayList<>();
		for (int i = valuesToDisplay - 1; i >= 0; i--) {
			Integer frequency = fieldFrequency.get(lastIndex - i);
			for (String word : words) {
				if (dictionary.containsKey(word) && dictionary.get(word).equals(frequency)) {
					wordsFiltered.add(word);
					// Removing the chosen word lets a word with an equal frequency be picked on a
					// later pass, instead of the same word twice.
					dictionary.remove(word);
					break;
				}
			}
		}
		return wordsFiltered;
	}

	/**
	 * Matches when the lowercased description, or any of its space-separated words, starts with
	 * the prefix. The prefix itself is not lowercased here, so callers pass it lowercased. An
	 * empty prefix matches every entry.
	 */
	private boolean isDescriptionCorresponds(String description, String valuePrefix)
	{
		String loweredDescr = description.toLowerCase();
		if (loweredDescr.startsWith(valuePrefix)) return true;

		String[] descrParts = loweredDescr.split(" ");
		for (String part: descrParts)
		{
			if (part.startsWith(valuePrefix)) return true;
		}

		return false;
	}

	public ArrayList<String> getFilteredByPrefix(String fieldText, Map<String, Integer> dictionary)
	{
		ArrayList<String> acceptedValues = new ArrayList<>();

		if (valuesToDisplayMaxCount <= 0)
			return acceptedValues;

		// The caller's map stays intact because getMostFrequentWords removes picked entries from
		// this copy.
		Map<String, Integer> tempDictionary = new HashMap<>(dictionary);

		for (String dictionaryItem: dictionary.keySet())
		{
			if (isDescriptionCorresponds(dictionaryItem, fieldText)) acceptedValues.add(dictionaryItem);
		}

		return getMostFrequentWords(acceptedValues, tempDictionary);
	}
}
