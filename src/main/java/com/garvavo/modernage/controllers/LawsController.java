package com.garvavo.modernage.controllers;

import com.garvavo.modernage.enums.LawEconomicType;
import com.garvavo.modernage.enums.LawMilitaryType;
import com.garvavo.modernage.models.Laws;
import com.garvavo.modernage.observer.GameControllerObserver;
import com.garvavo.modernage.repository.LawsRepository;

import java.math.BigDecimal;
import java.util.Date;

/**
 * The player's economic and military laws; a new game starts with the first law of each kind in
 * force. A newly chosen law takes effect after its days left have run out; until then every
 * coefficient is neutral.
 */
public class LawsController implements GameControllerObserver {

    private static final BigDecimal LAW_BONUS = new BigDecimal("1.1");

    private static LawsController ourInstance;

    private final Laws laws;

    private LawsController() {
        Laws stored = new LawsRepository().load();
        if (stored == null) {
            stored = new Laws();
            stored.setCurrentEconomicLaw(LawEconomicType.IMPROVED_PRODUCTION);
            stored.setCurrentMilitaryLaw(LawMilitaryType.IMPROVED_MILITARY_PRODUCTION_ONE);
            new LawsRepository().save(stored);
        }
        laws = stored;
    }

    public static LawsController getInstance() {
        if (ourInstance == null) {
            ourInstance = new LawsController();
        }
        return ourInstance;
    }

    public void reset() {
        ourInstance = null;
    }

    public Laws getLaws() {
        return laws;
    }

    public int getDaysLeftForEconomicLaw() {
        return laws.getEconomicDaysLeft();
    }

    public int getDaysLeftForMilitaryLaw() {
        return laws.getMilitaryDaysLeft();
    }

    private boolean isEconomicLaw(LawEconomicType type) {
        return laws.getEconomicDaysLeft() == 0 && laws.getCurrentEconomicLaw() == type;
    }

    public BigDecimal getFactoriesMinesBuildCoeff() {
        return isEconomicLaw(LawEconomicType.IMPROVED_BUILDING) ? LAW_BONUS : BigDecimal.ONE;
    }

    public BigDecimal getCivilianProductionAmountCoeff() {
        return isEconomicLaw(LawEconomicType.IMPROVED_PRODUCTION) ? LAW_BONUS : BigDecimal.ONE;
    }

    public BigDecimal getCivilianProductionSpeedCoeff() {
        return isEconomicLaw(LawEconomicType.IMPROVED_GOODS_PRODUCTION) ? LAW_BONUS : BigDecimal.ONE;
    }

    /** Relations with every country grow by this much a day. */
    public BigDecimal getRelationsDayGrowthCoeff() {
        return isEconomicLaw(LawEconomicType.IMPROVED_DIPLOMACY) ? new BigDecimal("0.1") : BigDecimal.ZERO;
    }

    /** Military goods production speed under any military law in force. */
    public BigDecimal getMilitaryProductionCoeff() {
        return laws.getMilitaryDaysLeft() == 0 && laws.getCurrentMilitaryLaw() != null ? LAW_BONUS : BigDecimal.ONE;
    }

    @Override
    public void dayChangedEvent(Date currentDate) {
        if (laws.getEconomicDaysLeft() > 0) {
            laws.setEconomicDaysLeft(laws.getEconomicDaysLeft() - 1);
        }
        if (laws.getMilitaryDaysLeft() > 0) {
            laws.setMilitaryDaysLeft(laws.getMilitaryDaysLeft() - 1);
        }
        GameEngineController.addUpdateToDB(laws);
    }
}
