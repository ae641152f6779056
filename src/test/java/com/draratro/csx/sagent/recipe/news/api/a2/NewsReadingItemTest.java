package com.draratro.csx.sagent.recipe.news.api.a2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

/**
 * A news item and a reading item clone to copies of themselves.
 */
public class NewsReadingItemTest {

    @Test(timeout = 10000)
    public void itemsCloneToCopies() {
        NewsReadingItem reading = new NewsReadingItem("1", "Title", "Sentences", "Name", "https://example.com/1");
        NewsReadingItem readingCopy = reading.clone();
        assertNotSame(reading, readingCopy);
        assertEquals("Title", readingCopy.getTitleDisp());
        assertEquals("https://example.com/1", readingCopy.getUrl());

        NewsItem item = new NewsItem("Title", new ArrayList<String>(Arrays.asList("First.")), "2");
        assertEquals(Arrays.asList("First."), item.clone().getSentences());
    }
}
