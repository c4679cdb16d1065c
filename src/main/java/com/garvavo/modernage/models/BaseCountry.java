/*
 * Base for countries that exposes army and resource stocks through one generic read and write
 * path, keyed by enum type or enum name. Reads and writes dispatch on the enum family to the
 * matching stock object, the army list or the main resources. The add and dec helpers read the
 * current value, combine it with the delta and write it back through the same setter, so any
 * clamping in the setter applies to them too. Army counts live per unit as decimal strings and are
 * parsed through BigDecimal on each use, and home troop counts subtract what InvasionController
 * reports for this id.
 */
package com.garvavo.modernage.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.garvavo.modernage.controllers.InvasionController;
import com.garvavo.modernage.enums.ArmyUnitType;
import com.garvavo.modernage.enums.DomesticBuildingType;
import com.garvavo.modernage.enums.FossilBuildingType;
import com.garvavo.modernage.enums.MilitaryBuildingType;
import com.garvavo.modernage.enums.OtherResourceType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;

/**
 * State shared by the player's country and the computer countries: id, votes, sea access, area,
 * army and the four resource stocks with the nuclear program. Resources are read and written by
 * enum type or by the enum's name; names that belong to no stock read as zero and are ignored on
 * write.
 */
public abstract class BaseCountry {

    protected int id;
    protected int votes;
    protected boolean seaAccess;
    protected BigInteger area = BigInteger.ZERO;
    /**
     * May be null; getArmyUnitByType treats that as an empty army.
     */
    protected List<ArmyUnit> armyUnits;
    /**
     * The four stocks are dereferenced without null checks in getResourcesByType and
     * setResourcesByType, so they must be set before those are called.
     */
    protected MainResources mainResources;
    protected MilitaryResources militaryResources;
    protected FossilResources fossilResources;
    protected DomesticResources domesticResources;
    protected NuclearProgram nuclearProgram;

    public abstract String getName();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getVotes() {
        return votes;
    }

    public void setVotes(int votes) {
        this.votes = votes;
    }

    public boolean isSeaAccess() {
        return seaAccess;
    }

    public void setSeaAccess(boolean seaAccess) {
        this.seaAccess = seaAccess;
    }

    public BigInteger getArea() {
        return area;
    }

    public void setArea(BigInteger area) {
        this.area = area;
    }

    public List<ArmyUnit> getArmyUnits() {
        return armyUnits;
    }

    public void setArmyUnits(List<ArmyUnit> armyUnits) {
        this.armyUnits = armyUnits;
    }

    public MainResources getMainResources() {
        return mainResources;
    }

    public void setMainResources(MainResources mainResources) {
        this.mainResources = mainResources;
    }

    public MilitaryResources getMilitaryResources() {
        return militaryResources;
    }

    public void setMilitaryResources(MilitaryResources militaryResources) {
        this.militaryResources = militaryResources;
    }

    public FossilResources getFossilResources() {
        return fossilResources;
    }

    public void setFossilResources(FossilResources fossilResources) {
        this.fossilResources = fossilResources;
    }

    public DomesticResources getDomesticResources() {
        return domesticResources;
    }

    public void setDomesticResources(DomesticResources domesticResources) {
        this.domesticResources = domesticResources;
    }

    public NuclearProgram getNuclearProgram() {
        return nuclearProgram;
    }

    public void setNuclearProgram(NuclearProgram nuclearProgram) {
        this.nuclearProgram = nuclearProgram;
    }

    /**
     * The unit of the given type, or null when the army has none.
     */
    public ArmyUnit getArmyUnitByType(ArmyUnitType type) {
        if (armyUnits == null) return null;
        // Linear scan that returns the first unit of the type, so if two units share a type only
        // the first is read or changed.
        for (int i = 0; i < armyUnits.size(); i++) {
            ArmyUnit unit = armyUnits.get(i);
            if (unit.getType() == type) return unit;
        }
        return null;
    }

    /**
     * Sets the count of a unit type, never below zero.
     */
    public void setArmyUnitByType(ArmyUnitType type, BigDecimal amount) {
        ArmyUnit unit = getArmyUnitByType(type);
        if (unit != null) {
            // Negative values become zero and fractions are cut toward zero, e.g. 12.9 stores "12"
            // and -3 stores "0"; with no unit of that type the write is dropped.
            unit.setAmount(amount.max(BigDecimal.ZERO).toBigInteger().toString());
        }
    }

    public void addArmyUnitByType(ArmyUnitType type, BigDecimal amount) {
        // Example: 100 units plus 2.5 gives 102.5, stored as "102".
        setArmyUnitByType(type, armyAmount(type).add(amount));
    }

    public void decArmyUnitByType(ArmyUnitType type, BigDecimal amount) {
        // Subtracting more than the count stores zero, e.g. 10 minus 15 becomes 0.
        setArmyUnitByType(type, armyAmount(type).subtract(amount));
    }

    private BigDecimal armyAmount(ArmyUnitType type) {
        ArmyUnit unit = getArmyUnitByType(type);
        // Parses the stored decimal text; a missing unit reads as zero.
        return unit == null ? BigDecimal.ZERO : new BigDecimal(unit.getAmount());
    }

    /**
     * All units of every type, those away on invasions included.
     */
    @JsonIgnore
    public BigDecimal getArmyCount() {
        BigDecimal sum = BigDecimal.ZERO;
        // Iterates every ArmyUnitType rather than the list, so types absent from the list add
        // zero.
        for (ArmyUnitType type : ArmyUnitType.values()) {
            sum = sum.add(armyAmount(type));
        }
        return sum;
    }

    /**
     * Units of a type that are at home: the stored count minus what this country's invasions
     * still carry, at least zero.
     */
    public BigDecimal getArmyByTypeWithoutInv(ArmyUnitType type) {
        // Example: 50 stored with 20 away on invasions gives 30, while 10 stored with 20 away
        // gives 0.
        BigDecimal invaders = new BigDecimal(InvasionController.getInstance().getInvadersByType(type, id));
        return armyAmount(type).subtract(invaders).max(BigDecimal.ZERO);
    }

    @JsonIgnore
    public BigDecimal getArmyCountWithoutInv() {
        BigDecimal sum = BigDecimal.ZERO;
        for (ArmyUnitType type : ArmyUnitType.values()) {
            sum = sum.add(getArmyByTypeWithoutInv(type));
        }
        return sum;
    }

    /**
     * Resource amount by the name of its enum constant (OtherResourceType, FossilBuildingType,
     * DomesticBuildingType, MilitaryBuildingType or ArmyUnitType).
     */
    public BigDecimal getResourcesByType(String resourcesType) {
        Enum type = resolve(resourcesType);
        // Unknown names read as zero instead of failing.
        return type == null ? BigDecimal.ZERO : getResourcesByType(type);
    }

    public void setResourcesByType(String resourcesType, BigDecimal count) {
        Enum type = resolve(resourcesType);
        // Unknown names are ignored without error.
        if (type != null) setResourcesByType(type, count);
    }

    public void addResourcesByType(String resourcesType, BigDecimal count) {
        // Goes through the string getter and setter, so an unknown name reads 0 and the write is
        // dropped.
        setResourcesByType(resourcesType, getResourcesByType(resourcesType).add(count));
    }

    public void decResourcesByType(String resourcesType, BigDecimal count) {
        setResourcesByType(resourcesType, getResourcesByType(resourcesType).subtract(count));
    }

    /**
     * Stock kinds held by every country are read directly; any other enum (population segments,
     * gems, experience) goes through the name-based lookup, which PlayerCountry extends.
     */
    public BigDecimal getResourcesByType(Enum type) {
        if (type instanceof OtherResourceType) {
            switch ((OtherResourceType) type) {
                case GOLD:
                    // A null budget reads as zero; budget and daily growth are doubles converted
                    // with BigDecimal.valueOf.
                    return mainResources.getBudget() == null ? BigDecimal.ZERO : BigDecimal.valueOf(mainResources.getBudget());
                case GOLD_PER_DAY:
                    return BigDecimal.valueOf(mainResources.getBudgetGrowth());
                case POPULATION:
                    return new BigDecimal(mainResources.getPopulation());
            }
        } else if (type == FossilBuildingType.GOLD_MINE) {
            // GOLD_MINE is checked before the general fossil branch, so it reads and writes the
            // budget instead of the fossil stock.
            return getResourcesByType(OtherResourceType.GOLD);
        } else if (type instanceof FossilBuildingType) {
            return fossilResources.getAmountByType((FossilBuildingType) type);
        } else if (type instanceof DomesticBuildingType) {
            return domesticResources.getAmountByType((DomesticBuildingType) type);
        } else if (type instanceof MilitaryBuildingType) {
            return militaryResources.getAmountByType((MilitaryBuildingType) type);
        } else if (type instanceof ArmyUnitType) {
            return armyAmount((ArmyUnitType) type);
        }
        // A null type reads as zero.
        return type == null ? BigDecimal.ZERO : getResourcesByType(type.toString());
    }

    public void setResourcesByType(Enum type, BigDecimal count) {
        if (type instanceof OtherResourceType) {
            switch ((OtherResourceType) type) {
                case GOLD:
                    // Budget and growth are stored as doubles, so the BigDecimal is converted with
                    // doubleValue.
                    mainResources.setBudget(count.doubleValue());
                    break;
                case GOLD_PER_DAY:
                    mainResources.setBudgetGrowth(count.doubleValue());
                    break;
                case POPULATION:
                    // Population never goes negative: -5 stores 0, and 10.7 stores 10.
                    mainResources.setPopulation(count.max(BigDecimal.ZERO).toBigInteger());
                    break;
            }
        } else if (type == FossilBuildingType.GOLD_MINE) {
            setResourcesByType(OtherResourceType.GOLD, count);
        } else if (type instanceof FossilBuildingType) {
            fossilResources.setAmountByType((FossilBuildingType) type, count);
        } else if (type instanceof DomesticBuildingType) {
            domesticResources.setAmountByType((DomesticBuildingType) type, count);
        } else if (type instanceof MilitaryBuildingType) {
            militaryResources.setAmountByType((MilitaryBuildingType) type, count);
        } else if (type instanceof ArmyUnitType) {
            setArmyUnitByType((ArmyUnitType) type, count);
        } else if (type != null) {
            // Other enums are routed to the string setter by their toString, which writes only
            // when the name matches a constant in one of the five families.
            setResourcesByType(type.toString(), count);
        }
    }

    public void addResourcesByType(Enum type, BigDecimal count) {
        setResourcesByType(type, getResourcesByType(type).add(count));
    }

    public void decResourcesByType(Enum type, BigDecimal count) {
        setResourcesByType(type, getResourcesByType(type).subtract(count));
    }

    /**
     * True when the country holds at least the given amount of the resource.
     */
    public boolean getHaveResourcesByType(Enum type, BigDecimal amount) {
        // compareTo ignores scale, so 5.0 counts as equal to 5.
        return getResourcesByType(type).compareTo(amount) >= 0;
    }

    /**
     * The stock enum whose constant has this name, or null.
     */
    private static Enum resolve(String name) {
        // Families are searched in this order, so if two enums share a constant name, the one
        // listed earlier wins.
        Enum[][] families = {OtherResourceType.values(), FossilBuildingType.values(),
                DomesticBuildingType.values(), MilitaryBuildingType.values(), ArmyUnitType.values()};
        for (Enum[] family : families) {
            for (Enum type : family) {
                // name() is compared exactly and case-sensitively, so "gold" does not match GOLD.
                if (type.name().equals(name)) return type;
            }
        }
        return null;
    }
}
