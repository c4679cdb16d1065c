package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.NewspaperNewsType;
import com.garvavo.modernage.models.NewspaperNews;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.NewspaperRepository;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The world newspaper. News collect during the week, filed by the controllers of the events they
 * tell of (wars, treaties, meeting results, the player's celebrations); a new edition makes the
 * collected news active and drops the previous edition. Each news item counts its days since it
 * was written.
 */
public class NewspaperController implements GameControllerObserver {

    private static NewspaperController ourInstance;

    private final List<NewspaperNews> newspaperNewsList;

    private NewspaperController() {
        List<NewspaperNews> stored = new NewspaperRepository().listAll();
        newspaperNewsList = stored == null ? new ArrayList<>() : stored;
    }

    public static NewspaperController getInstance() {
        if (ourInstance == null) {
            ourInstance = new NewspaperController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public int generateNewNewsId() {
        int max = 0;
        for (NewspaperNews news : newspaperNewsList) {
            max = Math.max(max, news.getNewsId());
        }
        return max + 1;
    }

    public void addNewspaperNews(NewspaperNews news) {
        newspaperNewsList.add(news);
        new NewspaperRepository().save(news);
    }

    /**
     * Files a news item for the next edition under its category: 0 military, 1 diplomacy, 2 party;
     * date is a treaty's end date, or empty.
     */
    public void addNewspaperNews(int category, NewspaperNewsType type, int countryOneId, int countryTwoId, String date) {
        addNewspaperNews(new NewspaperNews(generateNewNewsId(), 0, category, type, 0, countryOneId, countryTwoId,
                null, null, null, date, 0, null, null));
    }

    /** Every news item, active or waiting for the next edition; all of it is saved. */
    public List<NewspaperNews> getNewspaperActiveNewsList() {
        return newspaperNewsList;
    }

    /** The active news of the given categories (of every category when none is given). */
    public List<NewspaperNews> getNewspaperNewsFilteredList(Integer[] categories) {
        List<Integer> wanted = Arrays.asList(categories);
        List<NewspaperNews> result = new ArrayList<>();
        for (NewspaperNews news : newspaperNewsList) {
            if (news.getActive() == 1 && (wanted.isEmpty() || wanted.contains(news.getCategory()))) {
                result.add(news);
            }
        }
        return result;
    }

    /** The collected news become the new edition; the old edition is dropped. */
    public void makeNewNewspaperEdition() {
        for (int i = newspaperNewsList.size() - 1; i >= 0; i--) {
            NewspaperNews news = newspaperNewsList.get(i);
            if (news.getActive() == 1) {
                newspaperNewsList.remove(i);
                new NewspaperRepository().delete(news.getNewsId());
            } else {
                news.setActive(1);
            }
        }
        GameEngineController.getShared().edit().putBoolean("NewspaperAnimation", true).apply();
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        for (NewspaperNews news : newspaperNewsList) {
            news.setDays(news.getDays() + 1);
        }
    }
}
