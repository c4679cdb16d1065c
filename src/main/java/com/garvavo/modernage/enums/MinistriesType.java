/*
 * Static lookups turn stored names back into constants. buildFromString needs only a name and
 * searches the seven Build enums in a fixed order. departmentEnum also needs the ministry, because
 * department names repeat between ministries. departmentFromString builds on departmentEnum and
 * turns a department enum without a price into a Price of 0. The holder classes only group enums,
 * and no method keeps state.
 */
package com.garvavo.modernage.enums;

import com.garvavo.modernage.interfaces.Price;

/**
 * Ministries and, per ministry, its buildings (Build), its funded departments (Departments) and
 * the statistics it reports (Statistic). Building and department names are stored by name;
 * ordinal() of a Build indexes the default building tables, and ordinal() of a
 * Sport.Departments constant indexes the sport statistics table. Department prices are gold per
 * level and day; the sport, environment and disaster departments carry no price.
 */
public final class MinistriesType {

    /**
     * Only a holder for the nested types and static lookups, so it cannot be instantiated.
     */
    private MinistriesType() {
    }

    /**
     * The statistics screen drops the last two (HOUSE_COMMUNAL has no spending and DISASTERS is
     * shown together with ENVIRONMENT), so they stay last.
     */
    public enum Ministries {
        DEFENCE,
        SECURITY,
        NATIONAL_GUARD,
        SCIENCE,
        FOREIGN,
        HEALTH,
        INFRASTRUCTURE,
        POLICE,
        CULTURE,
        EDUCATION,
        SPORT,
        ENVIRONMENT,
        /**
         * This is the only constant with no case in departmentEnum, so it always ends in that
         * method's default branch and throws.
         */
        HOUSE_COMMUNAL,
        DISASTERS
    }

    /**
     * Each ministry holder class is final, has a private constructor and only groups its nested
     * enums.
     */
    public static final class Defence {

        private Defence() {
        }

        /**
         * Prices are fixed per constant when the enum is built and are read only through
         * getPrice().
         */
        public enum Departments implements Price {
            MANAGEMENT(100),
            GROUND_FORCES(200),
            ANTI_AIRCRAFT(100),
            TROOPS(80),
            AVIATION(110),
            NAVY(150),
            ROCKET(75),
            SPECIAL_OPERATIONS_FORCES(50),
            INTELLIGENCE(55),
            CONNECTION(65),
            ENGINEERING(50),
            ENVIRONMENTAL(40),
            RADIATION(50),
            /**
             * At 300 this is the highest department price in any ministry.
             */
            ARMAMENT(300),
            /**
             * MATERIAL exists in every priced Departments enum at a different price.
             * departmentFromString(DEFENCE, "MATERIAL") gives 150, while
             * departmentFromString(SECURITY, "MATERIAL") gives 50.
             */
            MATERIAL(150);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }
    }

    public static final class Security {

        private Security() {
        }

        public enum Departments implements Price {
            /**
             * MILITARY also names a Science and an Infrastructure department, so a name alone does
             * not identify a department. That is why departmentEnum takes the ministry as well.
             */
            MILITARY(50),
            ESPIONAGE(40),
            COUNTERINTELLIGENCE(40),
            SABOTAGE(30),
            CRYPTOGRAPHY(15),
            COUNTER_TERRORISM(20),
            TRAINING(35),
            SPECIAL_FORCES(20),
            MATERIAL(50);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }
    }

    public static final class NationalGuard {

        private NationalGuard() {
        }

        /**
         * Every name here also exists in Defence.Departments at a higher price, for example
         * ARMAMENT at 60 here against 300 there.
         */
        public enum Departments implements Price {
            MANAGEMENT(30),
            ENGINEERING(20),
            AVIATION(35),
            INTELLIGENCE(25),
            CONNECTION(25),
            ENVIRONMENTAL(20),
            ARMAMENT(60),
            MATERIAL(40);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }
    }

    public static final class Science {

        private Science() {
        }

        public enum Build {
            LABORATORY,
            RESEARCH_UNIVERSITY,
            RESEARCH_CENTER
        }

        /**
         * Every entry costs 50 except MATERIAL, which costs 100.
         */
        public enum Departments implements Price {
            POWER(50),
            FUEL(50),
            FERROUS(50),
            NON_FERROUS(50),
            CHEMICAL(50),
            MECHANICAL(50),
            PULP_AND_PAPER(50),
            LIGHT(50),
            FOOD(50),
            MILITARY(50),
            MATERIAL(100);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }
    }

    public static final class Foreign {

        private Foreign() {
        }

        public enum Departments implements Price {
            FOREIGN(30),
            REPRESENTATIVE(30),
            INTERNATIONAL_ACTIVITY(25),
            RELATIONS(5),
            INTERNATIONAL_PROTECTION(10),
            IMMIGRATION(20),
            CITIZEN_PROTECTION(20),
            MATERIAL(50);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }
    }

    public static final class Health {

        private Health() {
        }

        public enum Build {
            AMBULATORY,
            SOCIAL_CENTER,
            HOSPITAL
        }

        public enum Departments implements Price {
            POLYCLINICS(80),
            HOSPITALS(100),
            SANATORIUMS(40),
            CANCER(35),
            VACCINES(20),
            FREE_MEDICINES(80),
            EQUIPMENT(50),
            MATERIAL(75);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }
    }

    public static final class Infrastructure {

        private Infrastructure() {
        }

        /**
         * This enum has six constants where the other Build enums have three, so a default table
         * indexed by its ordinal needs six entries here.
         */
        public enum Build {
            BIKE_ROAD,
            RAILWAY_ROAD,
            CAR_ROAD,
            AIRPORT,
            SEA_PORT,
            SPACE_PORT
        }

        public enum Departments implements Price {
            AUTO(100),
            RAILWAY(80),
            MARITIME(60),
            RIVER(35),
            AIR(65),
            PIPELINE(30),
            MILITARY(100),
            INFO(35),
            NETWORKS(35),
            MATERIAL(100);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }
    }

    public static final class Police {

        private Police() {
        }

        public enum Build {
            CAR_FLEET,
            POLICE_ACADEMY,
            POLICE_DEPARTMENT
        }

        public enum Departments implements Price {
            CRIMINAL(30),
            PATROL(30),
            SPECIAL(25),
            PRESIDENTIAL(15),
            MATERIAL(50);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }

        /**
         * Neither lookup in this class reaches the Statistic enums; they search only Build and
         * Departments.
         */
        public enum Statistic {
            PREMEDITATED_MURDER,
            ROAD_ACCIDENTS,
            HOOLIGANISM,
            KIDNAPPING,
            CARJACKING,
            THEFT,
            FRAUD,
            CRIMES_PER_100
        }
    }

    public static final class Culture {

        private Culture() {
        }

        public enum Departments implements Price {
            THEATRES(20),
            CINEMAS(20),
            LIBRARIES(15),
            MUSEUMS(15),
            MASS_MEDIA(15),
            PUBLISHING(10),
            PARKS(10),
            GALLERIES(15),
            MATERIAL(25);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }
    }

    public static final class Education {

        private Education() {
        }

        public enum Build {
            NURSERY_SCHOOL,
            SCHOOL,
            UNIVERSITY
        }

        public enum Departments implements Price {
            PRESCHOOL(50),
            ELEMENTARY(100),
            SECONDARY(125),
            HIGHER(80),
            POSTGRADUATE(50),
            SCHOLARSHIPS(75),
            TUTORIALS(25),
            MATERIAL(100);

            private final int price;

            Departments(int price) {
                this.price = price;
            }

            @Override
            public int getPrice() {
                return price;
            }
        }
    }

    public static final class Sport {

        private Sport() {
        }

        public enum Build {
            RINK,
            SWIMMING_POOL,
            STADIUM
        }

        /**
         * The constants are in alphabetical order, and ordinal() picks the statistics row, so
         * HOCKEY is row 16. A sport inserted in its alphabetical place would shift the rows of
         * every sport after it. This enum has no price, so departmentFromString gives 0 for any of
         * its names.
         */
        public enum Departments {
            ARCHERY,
            ATHLETICS,
            BADMINTON,
            BASEBALL,
            BASKETBALL,
            BIATHLON,
            BOXING,
            CURLING,
            CYCLING,
            DIVING,
            FENCING,
            FIGURE_SKATING,
            FOOTBALL,
            FREESTYLE,
            GYMNASTICS,
            HANDBALL,
            HOCKEY,
            HORSEBACK_RIDING,
            JUDO,
            ROWING,
            SAILING,
            SKIING,
            SNOWBOARD,
            SWIMMING,
            TABLE_TENNIS,
            TAEKWONDO,
            TENNIS,
            VOLLEYBALL,
            WATER_POLO,
            WEIGHTLIFTING
        }
    }

    public static final class Environment {

        private Environment() {
        }

        /**
         * This enum has no price, so departmentFromString(ENVIRONMENT, "RECYCLING") returns a
         * Price whose getPrice() is 0.
         */
        public enum Departments {
            WATER_TREATMENT,
            AIR_POLLUTION_CONTROL,
            GARBAGE_COLLECTION,
            RECYCLING,
            FAUNA_PROTECTION,
            FLORA_PROTECTION
        }

        public enum Statistic {
            POLLUTED_WASTEWATER,
            WATER_LOSS,
            WATER_POLLUTION,
            RIVERS_DEATH,
            DRINK_QUALITY,
            SEA_LEVEL,
            POACHING_LEVEL,
            HOUSEHOLD_WASTE
        }
    }

    public static final class HouseCommunal {

        private HouseCommunal() {
        }

        /**
         * These names are found by buildFromString, but departmentEnum throws for HOUSE_COMMUNAL
         * because this holder has no Departments.
         */
        public enum Build {
            DISREPAIR_HOUSE,
            HOUSE,
            APARTMENT_HOUSE
        }
    }

    public static final class Disasters {

        private Disasters() {
        }

        /**
         * The seven constants match, in the same order, the suffixes of the seven DISASTER_
         * constants of MessageType.
         */
        public enum Departments {
            FLOODS,
            DROUGHT,
            EARTHQUAKES,
            TSUNAMI,
            FOREST_FIRES,
            VOLCANIC_ERUPTIONS,
            RADIOACTIVE_INFECTION
        }
    }

    /**
     * The building of any ministry with that name, or null when there is none (or the name is null).
     */
    public static Enum buildFromString(String name) {
        // Without this check the scan would still end in null, because equals(null) is false; the
        // check only skips the scan.
        if (name == null) {
            return null;
        }
        // The 24 build names across these arrays are all distinct, so a name maps to at most one
        // constant. If a duplicate were added, the first array in this list that holds it would
        // win.
        Enum[][] builds = {Science.Build.values(), Health.Build.values(), Police.Build.values(),
                Education.Build.values(), Sport.Build.values(), HouseCommunal.Build.values(),
                Infrastructure.Build.values()};
        for (Enum[] values : builds) {
            for (Enum build : values) {
                // The comparison is exact and case-sensitive: "UNIVERSITY" matches
                // Education.Build.UNIVERSITY and not RESEARCH_UNIVERSITY, and "school" gives null.
                if (build.name().equals(name)) {
                    return build;
                }
            }
        }
        return null;
    }

    /**
     * The department of that ministry with that name, as its price. Departments without a price
     * (sport, environment, disasters) give a price of 0. Throws IllegalArgumentException for a
     * name the ministry does not have, and for HOUSE_COMMUNAL, which has no departments.
     */
    public static Price departmentFromString(Ministries ministry, String name) {
        // Exceptions from departmentEnum pass through unchanged. A null name makes valueOf throw
        // NullPointerException rather than IllegalArgumentException.
        Enum department = departmentEnum(ministry, name);
        // (DEFENCE, "NAVY") returns the constant itself, with price 150. (SPORT, "HOCKEY") returns
        // a Price of 0 that does not carry the constant; call departmentEnum when the constant is
        // needed.
        return department instanceof Price ? (Price) department : () -> 0;
    }

    /**
     * The department constant of that ministry with that name; throws as departmentFromString.
     */
    public static Enum departmentEnum(Ministries ministry, String name) {
        Enum department;
        // Switching on a null ministry throws NullPointerException before any case is tried.
        switch (ministry) {
            case DEFENCE:
                // Each valueOf searches only that ministry's enum, so (DEFENCE, "ESPIONAGE")
                // throws IllegalArgumentException even though Security has that name.
                department = Defence.Departments.valueOf(name);
                break;
            case SECURITY:
                department = Security.Departments.valueOf(name);
                break;
            case NATIONAL_GUARD:
                department = NationalGuard.Departments.valueOf(name);
                break;
            case SCIENCE:
                department = Science.Departments.valueOf(name);
                break;
            case FOREIGN:
                department = Foreign.Departments.valueOf(name);
                break;
            case HEALTH:
                department = Health.Departments.valueOf(name);
                break;
            case INFRASTRUCTURE:
                department = Infrastructure.Departments.valueOf(name);
                break;
            case POLICE:
                department = Police.Departments.valueOf(name);
                break;
            case CULTURE:
                department = Culture.Departments.valueOf(name);
                break;
            case EDUCATION:
                department = Education.Departments.valueOf(name);
                break;
            case SPORT:
                department = Sport.Departments.valueOf(name);
                break;
            case ENVIRONMENT:
                department = Environment.Departments.valueOf(name);
                break;
            case DISASTERS:
                department = Disasters.Departments.valueOf(name);
                break;
            // Thirteen of the fourteen Ministries constants have a case, so only HOUSE_COMMUNAL
            // lands here. A new Ministries constant would land here too until it gets a case.
            default:
                throw new IllegalArgumentException(ministry + " has no departments");
        }
        return department;
    }
}
