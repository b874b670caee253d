/*
 * Converts between units of one physical quantity. Each quantity has a names array and a scale
 * array kept in the same order. getResult picks a scale by a category constant and divides the
 * entry at the target position by the entry at the source position, giving the factor a caller
 * multiplies a value by. Temperature skips that path: getResultFromATempratureToBTemprature takes
 * positions in temperatureUnits, folds the repeated upper half onto 0 to 3 and applies an offset
 * formula for each pair of units. Neither method reads instance state, so one instance can serve
 * every conversion.
 */
package com.rentanix.widget;

import com.zalratec.books.talrarel.ui.R;

/**
 * Holds, for each physical quantity, a list of unit names and a matching list of scale values.
 * Ratios of scale entries give conversion factors. Temperature is converted by formulas instead.
 */
public class ConvertHelper {

    public static final int UNITCATEGORY = 101;

    /**
     * These are the selectedTypes values getResult switches on. Each one picks one names array and
     * its scale array.
     */
    public static final int ACCELERATION = 0;
    public static final int ANGLE = 1;
    public static final int ANGULARACCELERATION = 2;
    public static final int ANGULARVELOCITY = 3;
    public static final int AREA = 4;
    public static final int DENSITY = 5;
    public static final int DYNAMICVISCOSITY = 6;
    public static final int ENERGY = 7;
    public static final int FORCE = 8;
    public static final int FUELCONSUMPTION_US = 9;
    public static final int KINEMATICVISCOSITY = 10;
    public static final int LENGTH = 11;
    public static final int LINERVELOCITY = 12;
    public static final int MASSFLOW = 13;
    public static final int POWER = 14;
    public static final int PRESSURE = 15;
    public static final int TEMPERATURE = 16;
    public static final int TIME = 17;
    public static final int VOLUME = 18;
    public static final int VOLUMEFLOW = 19;
    /**
     * The values run from 0 to 20 without gaps. getResult has a case for each, but returns 0 for
     * TEMPERATURE and for any value outside 0 to 20.
     */
    public static final int WEIGHT = 20;

    /**
     * These are positions in temperatureUnits. Positions 4 to 7 name the same four units again and
     * are folded back onto these.
     */
    public static final int DEGREESCEL = 0;
    public static final int DEGREESFAH = 1;
    public static final int DEGREESRANK = 2;
    public static final int DEGREESKELV = 3;

    /**
     * Names only the first four categories, in the order of constants 0 to 3, so categories[ANGLE]
     * is "Angle". Indexing it with AREA (4) or any higher constant throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] categories = {"Acceleration", "Angle", "Angular Acceleration",
            "Angular Velocity"};

    /**
     * Four entries, one per name in categories, in the same order.
     */
    public static final int[] unitBgID = {R.drawable.default_book_cover,
            R.drawable.default_book_cover,
            R.drawable.default_book_cover,
            R.drawable.default_book_cover};
    /**
     * Order must match accelerationScale entry for entry, since getResult reads both with the same
     * position. g(Earth Gravity) at 3 holds 1.0 and Metres/second² at 9 holds 9.80665, so 1 g is
     * 9.80665 m/s².
     */
    public static final String[] accelerationUnits = {"Celo", "Centimetres/second\u00B2",
            "Feet/second\u00B2",
            "g(Earth Gravity)", "Galileo", "Inches/second\u00B2",
            "Kilometres/hour second", "Kilometres/second\u00B2", "Leo",
            "Metres/second\u00B2", "Miles/hour second", "Miles/second\u00B2",
            "Millimeters/second\u00B2"};
    /**
     * Order must match angleScale. Radian at 11 holds 6.2831855 and Degrees(angle) at 2 holds 360,
     * so 1 radian is 360 / 6.2831855, about 57.2958 degrees.
     */
    public static final String[] angleUnits = {"Centrad", "Circle", "Degrees(angle)", "Grade",
            "Mil(military artillery,angle,NATO)", "Mil(military artillery,angle,UK)",
            "Mil(military artillery,angle,US)", "Mil(military artillery,angle,USSR)",
            "Minutes(angle)", "Octant", "Quadrant", "Radian", "Revolution", "Right angle",
            "Second(angle)", "Sextant", "Sign(angle)", "Turn"};
    /**
     * Order must match angularAccelerationScale position for position.
     */
    public static final String[] angularAccelerationUnits = {"Degree/min/sec", "Degree/minute\u00B2",
            "Degree/sec/min",
            "Degree/second\u00B2", "Radian/min/sec", "Radian/minute\u00B2", "Radian/sec/min",
            "Radian/second\u00B2", "Revolution/min/sec", "Revolution/minute\u00B2",
            "Revolution/sec/min", "Revolution/second\u00B2"};
    /**
     * Order must match angularVelocityScale position for position.
     */
    public static final String[] angularVelocityUnits = {"Degree/day", "Degree/hour",
            "Degree/minute",
            "Degree/second", "Grade/second", "Radian/day", "Radian/hour", "Radian/minute",
            "Radian/second", "Revolution/day", "Revolution/hour", "Revolution/minute(rpm)",
            "Revolution/second"};
    /**
     * Order must match areaScale position for position.
     */
    public static final String[] areaUnits = {"Acres", "Ares", "Centiare", "Hectares",
            "Labor(US Survey)", "Rood",
            "Sections", "Square", "Square angstrom", "Square caliber", "Square centimetres(cm\u00B2)",
            "Square cubit",
            "Square digit", "Square fathom", "Square feet", "Square furlong", "Square inches(in\u00B2)",
            "Square kilometres(km\u00B2)", "Square metres(m\u00B2)", "Square miles(Int. Nautical)",
            "Square miles(Int.)", "Square millimetres(mm\u00B2)", "Square rods", "Square yards",
            "Townships"};
    /**
     * There are 15 names, at positions 0 to 14, matching densityScale. Pound/foot³ sits at 12 with
     * 62427.961 and Gram/centimetre³ at 3 with 1000, so corner 3 and middle 12 give 62.427961.
     */
    public static final String[] densityUnits = {"Grain/cubic foot", "Grain/cubic inch",
            "Grain/cubic metre",
            "Gram/centimetre\u00B3", "Gram/cup", "Gram/litre", "Gram/metre\u00B3",
            "Kilogram/centimetre\u00B3", "Kilogram/hectolitre", "Kilogram/litre",
            "Kilogram/metre\u00B3", "Litre/gram", "Pound/foot\u00B3", "Pound/inch\u00B3",
            "Slug/cubic foot"};
    /**
     * There are 19 names, matching dynamicviscosityScale. Poise at 10 holds 1000 and Centipoise at
     * 0 holds 100000, so corner 10 and middle 0 give 100.
     */
    public static final String[] dynamicviscosityUnits = {"Centipoise", "Dyne second/centimetre\u00B2",
            "Gram force seconds/centimetre\u00B2",
            "Gram/centimetre second", "Kilogram force seconds/metre\u00B2", "Kilogram/metre hour",
            "Kilogram/metre second", "Micropoise", "Newton Second/metre\u00B2", "Pascal second",
            "Poise", "Pound force seconds/ft\u00B2", "Pound force seconds/in\u00B2",
            "Pound/foot hour", "Pound/foot second", "Pound/inch second", "Poundal seconds/ft\u00B2",
            "Reyn", "Slugs/foot second"};
    /**
     * There are 44 names, at positions 0 to 43, matching energeScale. Kilowatt hours at 35 holds
     * 0.001163 and Kilojoule at 34 holds 4.1868, so corner 35 and middle 34 give 4.1868 / 0.001163
     * = 3600.
     */
    public static final String[] energeUnits = {"Atomic mass unit", "British thermal units(15\u00B0C)",
            "British thermal units(3.9\u00B0C)",
            "British thermal units(mean)", "Btu(mean)", "Btu(thermal)", "Btus(Int.)", "Calories",
            "Calories(Int.)", "Calories(mean)", "Calories(th)", "Calories 15\u00B0C",
            "Calories 20\u00B0C",
            "Cals", "Centigrade heat unit(Int.)", "Cubic centimetre atmospheres",
            "Cubic foot atmospheres", "Cubic meter atmospheres", "Dutys", "Dyne centimetres",
            "Electron volts", "Ergs", "Foot-grains", "Foot-poundals", "Foot-pounds(force)",
            "Grams calorie(mean)",
            "Horsepower hours", "Horsepower hours(metric)", "Inch pounds", "Joules",
            "Joules(international)",
            "Kilocalories", "Kilogram calories(Int.)", "Kilogram force metres", "Kilojoule",
            "Kilowatt hours", "Kilowatt minutes", "Kilowatt seconds", "Megawatt hours",
            "Newton metres",
            "Therms(EC)", "Therms(US)", "Watt hours", "Watt seconds"};
    /**
     * There are 22 names, matching forceScale. Pound force at 12 holds 0.2248089 and Newton at 10
     * holds 1, so corner 12 and middle 10 give about 4.448.
     */
    public static final String[] forceUnits = {"A.U. of force", "Crinal", "Dyne", "Gram force",
            "Joule per centimeter",
            "Kilogram force", "Kilogram metre/second\u00B2", "Kilonewton",
            "Kilopound force(kip force)",
            "Millinewton", "Newton", "Ounce force(avdp)", "Pound force", "Pound force foot per inch",
            "Poundal", "Slug foot/second\u00B2", "Slug force", "Square foot inch of mercury(0\u00B0C)",
            "Square foot inch of mercury(15.56\u00B0C)", "Ton force(long)", "Ton force(metric)",
            "Ton force(short)"};
    /**
     * There are 7 names, matching fuelconsumption_US_Scale. Mile/US Gallon at 6 holds 0.0023521,
     * so corner 1 (Kilometer/Liter, 0.001) and middle 6 give 2.3521.
     */
    public static final String[] fuelconsumption_US_Units = {"Kilometer/Cubic Meter",
            "Kilometer/Liter", "Meter/Cubic Meter", "Meter/Liter", "Mile/Liter", "Mile/UK Gallon",
            "Mile/US Gallon"};
    /**
     * There are 10 names, matching kinematicviscosityScale. Centistokes at 0 and Square
     * millimetre/second at 8 both hold 25.806385, so converting between them gives a factor of 1.
     */
    public static final String[] kinematicviscosityUnits = {"Centistokes", "Square centimetre/second",
            "Square foot/hour",
            "Square foot/second", "Square inch/hour", "Square inch/second", "Square metre/hour",
            "Square millimetre/hour", "Square millimetre/second", "Stokes"};
    /**
     * There are 55 names, at positions 0 to 54, matching lengthScale. Miles(International) at 29
     * holds 0.6213712, so corner 29 and middle 24 (Kilometres) give about 1.609344.
     * Feet(International) at 16 and Inches(International) at 23 give 39370.0787402 / 3280.8399,
     * about 12.
     */
    public static final String[] lengthUnits = {"A.U. of Length", "Angstroms", "Bicron",
            "Bolt(cloth)",
            "Cables(US,Survey)", "Caliber", "Centimetres", "Chain(Engineer)", "Chain(Gunter)",
            "Chain(Ramden)", "Chain(US, Survey)", "Cubits(England)", "Decimeter", "Dekameter",
            "Digit",
            "Fathoms(US, Survey)", "Feet(International)", "Feet(US,Survey)", "Fermi",
            "Furlongs(US,Survey)",
            "Gigameter", "Hands(Horses)", "Hectometer", "Inches(International)", "Kilometres",
            "Metres",
            "Microns", "Mil", "Miles(Int,US Nautical)", "Miles(International)", "Miles(UK Nautical)",
            "Miles(US Statute)", "Miles(US Survey)", "Millimeters", "Millimicron", "Myriameter",
            "Nail(cloth)", "Nanometer", "Out",
            "Pace(Geometrical)",
            "Pace(US,Survey)", "Palm", "Perch(US Survey)", "Points(Printing)", "Pole(US Survey)",
            "Range(US Survey)",
            "Rods", "Rope", "Spans", "Stigma", "Tenthmeter", "Thou",
            "Township", "Yards(International)", "Yards(UK)"};
    /**
     * There are 22 names, matching linearvelocityScale. Mile(stat.)/hour at 16 holds 2236.94, so
     * corner 16 and middle 8 (Kilometre/hour, 3600) give about 1.6093.
     */
    public static final String[] linearvelocityUnits = {"Benz", "Centimetre/minute",
            "Centimetre/second",
            "Foot/hour", "Foot/minute", "Foot/second", "Furlong/fortnight", "Inch/second",
            "Kilometre/hour",
            "Knot(noeud)", "Kyne", "Metre/hour", "Metre/minute", "Metre/second", "Mil/year",
            "Mile(naut.)/hour(knot,noeud)", "Mile(stat.)/hour", "Mile(stat.)/minute",
            "Millimetre/minute",
            "Millimetre/second", "Speed of light", "Yard/second"};
    /**
     * There are 22 names, matching massflowScale. Tonne/day at 18 holds 0.024, so corner 18 and
     * middle 3 (Kilogram/hour, 1) give about 41.667.
     */
    public static final String[] massflowUnits = {"Gram/hour", "Gram/minute", "Gram/second",
            "Kilogram/hour",
            "Kilogram/minute", "Kilogram/second", "Pound/hour", "Pound/minute", "Pound/second",
            "Slug/hour",
            "Slug/minute", "Slug/second", "Ton(long)/hour", "Ton(long)/minute", "Ton(long)/second",
            "Ton(short)/hour", "Ton(short)/minute", "Ton(short)/second", "Tonne/day", "Tonne/hour",
            "Tonne/minute", "Tonne/second"};
    /**
     * There are 34 names, matching powerScale. Watt at 31 holds 746.0403906 and Btu(IT) per hour
     * at 1 holds 2545.5942585, so corner 31 and middle 1 give about 3.412.
     */
    public static final String[] powerUnits = {"Abwatt(emu of power)", "Btu(IT) per hour",
            "Btu(IT) per minute",
            "Btu(IT) per second", "Btu(therm.) per hour", "Btu(therm.) per minute",
            "Btu(therm.) per second",
            "Calorie(IT) per hour", "Calorie(IT) per minute", "Calorie(IT) per second",
            "Calorie(therm.) per hour", "Calorie(therm.) per minute", "Calorie(therm.) per second",
            "Cheval-vapeur(horsepower)", "Dyne-centimeter per second ", "Erg per second",
            "Foot-pound force per hour", "Foot-pound force per minute", "Foot-pound force per second",
            "Foot-poundal per second", "Horsepower(550 ft-lbf/s)", "Horsepower(boiler)",
            "Horsepower(British)", "Horsepower(cheval-vapeur)", "Horsepower(metric)",
            "Horsepower(water)",
            "Kilogram force-metre/second", "Prony", "Ton(refrigeration, UK)",
            "Ton(refrigeration, US)",
            "Volt-ampere", "Watt", "Watt(int. mean)", "Watt(int. US)"};
    /**
     * There are 46 names, matching pressureScale, and the name at 3 begins with a space. Standard
     * atmosphere at 38 holds 967.8372494 and Torr at 45 holds 735556.8195191, so corner 38 and
     * middle 45 give about 760.
     */
    public static final String[] pressureUnits = {"Atmosphere(metric)", "Atmosphere(standard)", "Bar",
            " Barad",
            "Barye", "Centimeter of mercury(0\u00B0C)", "Centimeter of water(4\u00B0C)",
            "Dyne/square centimeter", "Foot of water(4\u00B0C)", "Gigapascal", "Hectopascal",
            "Inch of mercury(0\u00B0C)", "Inch of mercury(15.56\u00B0C)", "Inch of water(15.56\u00B0C)",
            "Inch of water(4\u00B0C)", "Kilogram force/centimetre\u00B2",
            "Kilogram force/decimetre\u00B2",
            "Kilogram force/metre\u00B2", "Kilogram force/millimetre\u00B2", "Kilopascal",
            "Kilopound force/square inch", "Megapascal", "Meter of water(15.56\u00B0C)",
            "Meter of water(4\u00B0C)", "Microbar(barye, barrie)", "Micron of mercury(millitorr)",
            "Millibar", "Millimeter of mercury(0\u00B0C)", "Millimeter of water(15.56\u00B0C)",
            "Millimeter of water(4\u00B0C)", "Millitorr", "Newton/square meter",
            "Ounce force(avdp)/square inch", "Pascal", "Pound force/foot\u00B2", "Pound force/inch\u00B2",
            "Poundal/square foot", "Poundal/square inch", "Standard atmosphere",
            "Ton(long)/foot\u00B2", "Ton(long)/inch\u00B2",
            "Ton(metric)/centimetre\u00B2", "Ton(short)/foot\u00B2", "Ton(short)/inch\u00B2",
            "Ton/inch\u00B2", "Torr"};
    /**
     * The four names appear twice, in the same order. The temperature conversion maps positions 4
     * to 7 back to 0 to 3.
     */
    public static final String[] temperatureUnits = {"Degrees Celsius", "Degrees Fahrenheit",
            "Degrees Rankine", "Kelvin", "Degrees Celsius", "Degrees Fahrenheit", "Degrees Rankine",
            "Kelvin"};
    /**
     * There are 24 names, matching timeScale. Week at 17 holds 52.1428454, so corner 17 and middle
     * 2 (Day, 364.9999077) give about 7.
     */
    public static final String[] timeUnits = {"A.U. of time", "Blink", "Day", "Day(sidereal)",
            "Fortnight",
            "Hour", "Jordan's elementary time", "Microsecond", "Millisecond", "Minute",
            "Month(30 days)",
            "Month(sidereal)", "Month(solar mean)", "Month(synodic),lunar month", "Nanosecond",
            "Second", "Shake",
            "Week", "Wink", "Year(astronomical),Bessel year", "Year(calendar)", "Year(sidereal)",
            "Year(solar mean)",
            "Year(tropical)"};
    /**
     * There are 38 names, matching volumeScale, and the name at 14 begins with a space.
     * Tablespoons at 36 holds 67628.0454048 and Teaspoons at 37 holds 202884.136209, so corner 36
     * and middle 37 give 3.
     */
    public static final String[] volumeUnits = {"Acre-feet", "Acre-inches", "Barrels(Brit oil)",
            "Barrels(US oil)",
            "Board feet", "Bushels(Brit)", "Bushels(US)", "Cubic centimetres(ml)",
            "Cubic feet(ft\u00B3)",
            "Cubic inches(in\u00B3)", "Cubic meters(m\u00B3)", "Cubic millimetres(mm\u00B3)",
            "Cubic yards",
            "Cups", " Drams(Brit, flu)", "Drams(US, flu)", "Firkins(Brit, flu)", "Gallons(Brit)",
            "Gallons(US, dry)", "Gallons(US, liq)", "Gills(Brit)", "Gills(US)", "Liters(dm\u00B3)",
            "Minims(Brit)",
            "Minims(US)", "Ounces(Brit, flu)", "Ounces(US, flu)", "Pecks(Brit)", "Pecks(US)",
            "Pints(Brit)",
            "Pints(US, dry)", "Pints(US, liq)", "Quarts(Brit)", "Quarts(US, dry)", "Quarts(US, liq)",
            "Spans",
            "Tablespoons", "Teaspoons"
    };
    /**
     * There are 30 names, matching volumeflowScale, and the last name ends with a space. Ton of
     * water(metric)/24hrs at 28 holds 86400, so corner 10 (Cubic metres/second, 1.0) and middle 28
     * give 86400.
     */
    public static final String[] volumeflowUnits = {"Barrel(oil)/h", "Barrel(oil)/s",
            "Cubic centimetre/hour", "Cubic centimetre/minute", "Cubic centimetre/second",
            "Cubic feet/hour", "Cubic feet/minute", "Cubic feet/second", "Cubic metres/hour",
            "Cubic metres/minute", "Cubic metres/second", "Cubic yards/hour", "Cubic yards/minute",
            "Cubic yards/second",
            "Gallon water/minute(UK)", "Gallon water/minute(US)",
            "Gallons(FI)/hour(US)",
            "Gallons(FI)/minute(US)",
            "Gallons(FI)/second(US)",
            "Gallons/day(UK)",
            "Gallons/hour(UK)",
            "Gallons/minute(UK)",
            "Gallons/second(UK)",
            "Litre/hour", "Litre/minute",
            "Litre/second",
            "Pounds water/minute",
            "Ton of water(long)/24hrs",
            "Ton of water(metric)/24hrs",
            "Ton of water(short)/24hrs "
    };
    /**
     * There are 26 names, matching weightScale. Stones at 22 holds 1.57473 and Pounds(avdp) at 19
     * holds 22.0462, so corner 22 and middle 19 give about 14.
     */
    public static final String[] weightUnits = {"Carats", "Carats(UK)",
            "Clove(UK)",
            "Drams(apoth)",
            "Drams(avdp)",
            "Drams(troy)",
            "dyne square second/centimeter",
            "Grains(apoth,avdp,troy)",
            "Grams",
            "Hundredweights(long)",
            "Hundredweights(short)",
            "Kilograms",
            "Micrograms",
            "Milligrams",
            "Ounces(apoth)",
            "Ounces(avdp)",
            "Ounces(troy)",
            "Pennyweights(troy)",
            "Pounds(apoth)",
            "Pounds(avdp)",
            "Pounds(troy)",
            "Scruples(UK,apoth)",
            "Stones",
            "Ton(long)",
            "Ton(metric)",
            "Ton(short)"
    };


    // Each scale holds, per unit, the amount equal to one common reference quantity;
    // a conversion factor is the ratio of two entries of the same scale.

    // Acceleration factors
    public static final double[] accelerationScale = {
            32.1740486,
            980.665,
            32.1740486,
            1.0,
            980.665,
            386.0885852,
            35.30394,
            0.0098067,
            0.980665,
            9.80665,
            21.9368514,
            0.0060936,
            9806.65};
    // Angle factors
    public static final double[] angleScale = {
            628.318543,
            1.0,
            360,
            400,
            6400,
            6283.18539348,
            4000,
            6300,
            21600,
            8,
            4.0,
            6.2831855,
            1.0,
            4.0,
            1296000,
            6,
            12.0,
            1.0
    };

    // Angular Acceleration
    public static final double[] angularAccelerationScale = {
            59.9999988,
            3599.99712,
            59.9999988,
            1.0,
            1.0471968,
            62.8317565,
            1.0471968,
            0.0174533,
            0.1666667,
            10.0,
            0.1666667,
            0.0027778};
    // Angular Velocity
    public static final double[] angularVelocityScale = {
            1440.0,
            60.0,
            1.0,
            0.0166667,
            0.0185185,
            25.1416018,
            1.0471142,
            0.0174533,
            0.0002909,
            4,
            0.1666667,
            0.0027778,
            4.63E-05};


    /**
     * Acres at 0 holds 1.0, so the reference is one acre. Square feet at 14 holds 43560.0, so
     * corner Acres and middle Square feet give 43560.
     */
    public static final double[] areaScale = {
            1.0,
            40.4685642,
            4046.8564224,
            0.4046856,
            0.0056452,
            3.999984,
            0.0015625,
            435.5999831,
            4.04685642224E23,
            6.272639999974918E10,
            4.04685642240001E07,
            19360.0000599,
            1.11513601348506E07,
            1209.9951779,
            43560.0,
            0.0999996,
            6272640.0,
            0.0040469,
            4046.8564224,
            0.0011799,
            0.0015625,
            4.046856422400006E09,
            159.9993588,
            4840,
            4.3402604e-05};
    /**
     * Kilogram/centimetre³ at 7 holds 1. Gram/centimetre³ at 3 holds 1000 and Kilogram/metre³ at
     * 10 holds 1000000, so 1 g/cm³ gives 1000000 / 1000 = 1000 kg/m³.
     */
    public static final double[] densityScale = {
            4.369376612299971E08,
            252891.04,
            1.5432358E10,
            1000,
            236590,
            1000000,
            1000000000,
            1,
            100000,
            1000,
            1000000,
            1000000,
            62427.961,
            36.127292,
            1940.3233};

    /**
     * Pascal second at 9 holds 100 and Poise at 10 holds 1000, so 1 Pa·s gives 10 P.
     */
    public static final double[] dynamicviscosityScale = {
            100000,
            1000,
            1.0197162,
            1000,
            10.197162,
            360000,
            100,
            1000000000,
            100,
            100,
            1000,
            2.0885434,
            0.0145038,
            241908.83,
            67.196898,
            5.5997415,
            67.196898,
            0.0145038,
            2.0885434};

    /**
     * Kilocalories at 31 holds 1 and Joules at 29 holds 4186.8, so 1 kcal gives 4186.8 J.
     */
    public static final double[] energeScale = {
            2.805378235343999E10,
            3.9692682,
            3.9510414,
            3.9652609,
            3.9652609,
            3.9709764,
            3.9683211,
            1000,
            1000,
            999.2315072,
            1000.6692161,
            1000.238903,
            1001.1717162,
            1000,
            2.2046226,
            41320.5034684,
            1.4592198,
            0.0413205,
            3088.0252073,
            41868000000.0,
            2.6131895292663725E22,
            41868000000.0,
            2.16162075089835E07,
            99354.271248,
            3088.0252096,
            1000.2389129,
            0.0015596,
            0.0015812,
            37056.3011763,
            4186.8,
            4186.038128,
            1,
            1,
            426.9347786,
            4.1868,
            0.001163,
            0.06978,
            4.1868,
            1.2e-06,
            4186.8,
            3.97e-05,
            3.97e-05,
            1.163,
            4186.8};

    /**
     * Newton at 10 holds 1 and Dyne at 2 holds 100000, so 1 N gives 100000 dyn.
     */
    public static final double[] forceScale = {
            12137800,
            10,
            100000,
            101.972,
            0.01,
            0.101972,
            1,
            0.001,
            0.0002248,
            1000,
            1,
            3.5969431,
            0.2248089,
            0.0187341,
            7.2330139,
            0.224809,
            0.0069873,
            0.0031786,
            0.0031873,
            0.0001004,
            0.000102,
            0.0001124};

    /**
     * Kilometer/Liter at 1 holds 0.001 and Meter/Liter at 3 holds 1, so 1 km/L gives 1 / 0.001 =
     * 1000 m/L.
     */
    public static final double[] fuelconsumption_US_Scale = {
            1,
            0.001,
            1000,
            1,
            0.0006214,
            0.0028248,
            0.0023521};

    /**
     * Square foot/hour at 2 holds 1. Stokes at 9 holds 0.2580639 and Centistokes at 0 holds
     * 25.806385, so 1 St gives about 100 cSt.
     */
    public static final double[] kinematicviscosityScale = {
            25.806385,
            0.2580639,
            1,
            0.0002778,
            143.9998865,
            0.0399999,
            0.092903,
            92902.9860568,
            25.806385,
            0.2580639,};

    /**
     * Kilometres at 24 holds 1, so the reference is one kilometre. Centimetres at 6 holds 100000.
     */
    public static final double[] lengthScale = {
            1.88973E13,
            1E13,
            1E15,
            27.340332,
            4.556713,
            3937007.9,
            100000,
            32.808399,
            49.709596,
            32.808399,
            49.709596,
            2187.2266,
            10000,
            100,
            52493.438,
            546.80556,
            3280.8399,
            3280.8333,
            1.0000000000000001E18,
            4.9709596,
            0.000001,
            9842.5197,
            10,
            39370.0787402,
            1,
            1000,
            1000000000,
            3.9370079E07,
            0.5399568,
            0.6213712,
            0.5396118,
            0.6213699,
            0.6213699,
            1000000,
            1E12,
            0.1,
            17497.813,
            1E12,
            9.9419192,
            656.16798,
            1312.3333,
            13123.36,
            198.83838,
            2845275.6,
            198.83838,
            0.1035617,
            198.83838,
            164.04199,
            4374.4532,
            1E15,
            1E13,
            3.93700787401574E07,
            0.1035617,
            1093.6133,
            1093.6152};

    /**
     * Metre/second at 13 holds 1000 and Kilometre/hour at 8 holds 3600, so 1 m/s gives 3600 / 1000
     * = 3.6 km/h.
     */
    public static final double[] linearvelocityScale = {
            1000,
            6000000,
            100000,
            11811000,
            196850,
            3280.84,
            6012900,
            39370.1,
            3600,
            1943.84,
            100000,
            3600000,
            60000,
            1000,
            1.24328E15,
            1943.84,
            2236.94,
            37.2823,
            60000000,
            1000000,
            0.0000033,
            1093.6133};

    /**
     * Kilogram/hour at 3 holds 1 and Kilogram/second at 5 holds 0.0002778. So 1 kg/s gives about
     * 3599.7 kg/h, not 3600, because results carry the rounding of these entries.
     */
    public static final double[] massflowScale = {
            1000,
            16.6666667,
            0.2777778,
            1,
            0.0166667,
            0.0002778,
            2.2046226,
            0.0367437,
            0.0006124,
            0.0685218,
            0.001142,
            1.9e-05,
            0.0009842,
            1.64e-05,
            2.73e-07,
            0.0011023,
            1.84e-05,
            3e-07,
            0.024,
            0.001,
            1.67e-05,
            2.8e-07};

    /**
     * Horsepower(water) at 25 holds 1 and Watt at 31 holds 746.0403906. 1 W gives 1.0004551 /
     * 746.0403906, about 0.001341 Horsepower(550 ft-lbf/s).
     */
    public static final double[] powerScale = {
            7.460403906267485E09,
            2545.5942585,
            42.426571,
            0.7071098,
            2547.302691,
            42.4549951,
            0.7075835,
            641488.7982035,
            10691.5048381,
            178.1910013,
            641906.5808223,
            10698.4430137,
            178.3081296,
            1.0143314,
            7.460403906267485E09,
            7.460403906267485E09,
            1.980901366E06,
            33015.0476347,
            550.2510426,
            17703.8368857,
            1.0004551,
            0.0760528,
            1.0004551,
            1.0143314,
            1.0143314,
            1,
            76.0752307,
            7.6075231,
            0.1901858,
            0.2121358,
            746.0403906,
            746.0403906,
            745.898643,
            745.917294};

    /**
     * Bar at 2 holds 980.661358, Kilopascal at 19 holds 98066.135802 and Pascal at 33 holds
     * 9.80661358019849E07. So 1 bar gives 100 kPa, and 1 kPa gives about 1000 Pa.
     */
    public static final double[] pressureScale = {
            1000,
            967.8372494,
            980.661358,
            9.806613580198486E08,
            9.806613580198486E08,
            73555.6819519,
            1.0000196132272E06,
            9.806613580198486E08,
            32809.2025262,
            0.0980661,
            980661.3580198,
            28958.9299023,
            29037.8731416,
            394084.6506884,
            393710.0380497,
            1000,
            100000,
            10000000,
            10,
            98066.135802,
            14.2233162,
            98.0661358,
            10009.7085474,
            10000.1961323,
            9.806613580198486E08,
            7.355568195190839E08,
            980661.3580198,
            735556.5083552,
            1.00097085474444E07,
            1.00001961322716E07,
            7.355568195190839E08,
            9.80661358019849E07,
            227573.0592704,
            9.80661358019849E07,
            2.0481504726788E06,
            14223.3162044,
            6.5897403208724E07,
            457620.7194132,
            967.8372494,
            914.3524693,
            6.3496653,
            0.9999963,
            1024.0760375,
            7.1116528,
            6.3496653,
            735556.8195191};

    /**
     * Entries 1 to 3 equal what getResultFromATempratureToBTemprature returns for 1 °C: 1 × 1.8 +
     * 32 = 33.8, then 33.8 + 459.67 = 493.47, and 1 + 273.15 = 274.15. Entries 4 to 7 repeat 0 to
     * 3, so positions line up with temperatureUnits. Because of the offsets, a ratio of two
     * entries is no conversion factor.
     */
    public static final double[] temperatureScale = {
            1.0, // degrees Celsius
            33.80000, // degrees Fahrenheit
            493.47, // degrees Rankine
            274.15, // degrees Kelvin
            1.0, // degrees Celsius
            33.80000, // degrees Fahrenheit
            493.47, // degrees Rankine
            274.15 // degrees Kelvin
    };
    /**
     * Year(calendar) at 20 holds 1. Day at 2 holds 364.9999077 and Hour at 5 holds 8759.9977855,
     * so 1 day gives about 24 hours.
     */
    public static final double[] timeScale = {
            1.303742060814007E24,
            3.64999905392024E07,
            364.9999077,
            366.0004163,
            26.0714221,
            8759.9977855,
            3.355051119843077E30,
            3.1535992027701215E13,
            3.1535992027701218E10,
            525599.8671284,
            12.1666488,
            13.3593596,
            12.0000126,
            12.360059,
            3.1535992027701216E16,
            3.15359920277012E07,
            3.1535992027701215E15,
            52.1428454,
            9.460797608310365E16,
            0.9993062,
            1,
            0.9992967,
            0.9993157,
            0.9993377};

    /**
     * Cubic meters at 10 holds 1 and Liters(dm³) at 22 holds 1000, so 1 m³ gives 1000 L.
     */
    public static final double[] volumeScale = {
            0.0008107,
            0.0097286,
            6.1102664,
            6.2898108,
            423.7760007,
            27.4961989,
            28.3778572,
            1000000,
            35.3146667,
            61023.7440947,
            1,
            1000000000,
            1.3079506,
            4226.7528377,
            281561.0770782,
            270512.1816157,
            24.4410657,
            219.9695915,
            227.0228575,
            264.1720524,
            7039.0269269,
            8453.5056755,
            1000,
            1.68936646245941E07,
            1.62307308968517E07,
            35195.1346343,
            33814.0227013,
            109.9847957,
            113.5114287,
            1759.7567317,
            1816.18286,
            2113.3764189,
            879.8783658,
            908.09143,
            1056.6882094,
            4.3744532,
            67628.0454048,
            202884.136209
    };
    /**
     * Cubic metres/second at 10 holds 1.0, Cubic metres/hour at 8 holds 3600 and Litre/second at
     * 25 holds 1000. So 1 L/s gives 3600 / 1000 = 3.6 m³/h.
     */
    public static final double[] volumeflowScale = {
            22643.319,
            6.2898108,
            3.6E09,
            60000000,
            1000000,
            127132.8118,
            2118.881993,
            35.3146662,
            3600,
            60,
            1.0,
            4708.629977,
            78.477037,
            1.3079506,
            13198.14909,
            15850.32224,
            951019.39,
            15850.32317,
            264.1720528,
            19005330,
            791889.29,
            13198.1548333,
            219.9692472,
            3600000,
            60000,
            1000,
            131981.4909,
            85034.01361,
            86400,
            95238.0952381

    };
    /**
     * Kilograms at 11 holds 10.00, so the reference is ten kilograms. Grams at 8 holds 10000.0.
     */
    public static final double[] weightScale = {
            50000,
            38580.896,
            2.7557783,
            2572.0597,
            5643.8339,
            2572.0716,
            10000.0,
            154323.58,
            10000.0,
            0.1968413,
            0.220462,
            10.00,
            10000000000.0,
            10000000,
            321.5089,
            352.73962,
            321.50747,
            6430.1493,
            26.7924,
            22.0462,
            26.7924,
            7716.1792,
            1.57473,
            0.0098421,
            0.01,
            0.0110231
    };

    private String TAG = "ConvertWheel";

    /**
     * Converts a temperature value itself rather than returning a factor. These scales have
     * offsets, so no single ratio maps one onto another. Both indices are positions in
     * temperatureUnits, from 0 to 7.
     */
    public double getResultFromATempratureToBTemprature(double currentDegrees, int fromWhichTempratureItem, int toWhichTempratureItem) {
        // The folding must run before the comparison below. Otherwise index 0 and index 4, both
        // Celsius, would not compare equal.
        if (fromWhichTempratureItem == 4) {
            // Each if tests the value left by the one before, but a folded value of 0 to 3 matches
            // none of the later checks, so the four ifs act as a single mapping. Values below 4 or
            // above 7 pass through unchanged.
            fromWhichTempratureItem = 0;
        }
        if (fromWhichTempratureItem == 5) {
            fromWhichTempratureItem = 1;
        }
        if (fromWhichTempratureItem == 6) {
            fromWhichTempratureItem = 2;
        }
        if (fromWhichTempratureItem == 7) {
            fromWhichTempratureItem = 3;
        }
        // The target index is folded the same way, so a Kelvin-to-Kelvin request arriving as 3 and
        // 7 is caught as the same unit.
        if (toWhichTempratureItem == 4) {
            // As with the source, a target such as 8 or -1 stays as it is. Paired with a source in
            // 0 to 3, it then matches no branch in the switch, and the method returns 0.0.
            toWhichTempratureItem = 0;
        }
        if (toWhichTempratureItem == 5) {
            toWhichTempratureItem = 1;
        }
        if (toWhichTempratureItem == 6) {
            toWhichTempratureItem = 2;
        }
        if (toWhichTempratureItem == 7) {
            toWhichTempratureItem = 3;
        }

        // The input is kept here because currentDegrees is reset to 0.0 before the switch, and
        // every formula reads the original value.
        double inputdegrees = currentDegrees;

        // When both indices match after folding, the input is returned unchanged. This holds even
        // for matching indices outside 0 to 7, such as 9 and 9.
        if (fromWhichTempratureItem != toWhichTempratureItem) {
            // unknown unit indices give 0
            currentDegrees = 0.0;
            // Each case tests its target with separate ifs, not else-if. Since the target is one
            // value, at most one if matches, and a target that matches none leaves 0.0.
            switch (fromWhichTempratureItem) {
                case DEGREESCEL:
                    if (toWhichTempratureItem == DEGREESCEL) {
                        currentDegrees = inputdegrees;
                    }
                    if (toWhichTempratureItem == DEGREESFAH) {
                        // 100 °C gives 100 × 1.8 + 32 = 212 °F.
                        currentDegrees = ((inputdegrees * 1.8) + 32.0);
                    }
                    if (toWhichTempratureItem == DEGREESRANK) {
                        // Converts through Fahrenheit: 100 °C gives 212 + 459.67 = 671.67 °R.
                        currentDegrees = ((inputdegrees * 1.8) + 32.0) + 459.67;
                    }
                    if (toWhichTempratureItem == DEGREESKELV) {
                        // 0 °C gives 273.15 K.
                        currentDegrees = inputdegrees + 273.15;
                    }
                    break;
                case DEGREESFAH:
                    if (toWhichTempratureItem == DEGREESCEL) {
                        // This is (F − 32) / 1.8 with both signs flipped. 212 °F gives (32 − 212)
                        // / (−1.8) = 100 °C.
                        currentDegrees = (32.0 - inputdegrees) / (-1.8);
                    }
                    if (toWhichTempratureItem == DEGREESFAH) {
                        currentDegrees = inputdegrees;
                    }
                    if (toWhichTempratureItem == DEGREESRANK) {
                        // 32 °F gives 491.67 °R.
                        currentDegrees = inputdegrees + 459.67;
                    }
                    if (toWhichTempratureItem == DEGREESKELV) {
                        // Fahrenheit plus 459.67 is Rankine, and dividing by 1.8 gives Kelvin. 32
                        // °F gives 491.67 / 1.8 = 273.15 K.
                        currentDegrees = (459.67 + inputdegrees) / 1.8;
                    }
                    break;
                case DEGREESRANK:
                    if (toWhichTempratureItem == DEGREESCEL) {
                        // The 459.67 offset is removed first, then the 32, then the result is
                        // scaled. 491.67 °R gives 0 °C.
                        currentDegrees = (inputdegrees - 32.0 - 459.67) / 1.8;
                    }
                    if (toWhichTempratureItem == DEGREESFAH) {
                        // 491.67 °R gives 32 °F.
                        currentDegrees = inputdegrees - 459.67;
                    }
                    if (toWhichTempratureItem == DEGREESRANK) {
                        currentDegrees = inputdegrees;
                    }
                    if (toWhichTempratureItem == DEGREESKELV) {
                        // Rankine and Kelvin share a zero, so only the 1.8 scale applies. 491.67
                        // °R gives about 273.15 K.
                        currentDegrees = inputdegrees / 1.8;
                    }
                    break;
                case DEGREESKELV:
                    if (toWhichTempratureItem == DEGREESCEL) {
                        // 273.15 K gives 0 °C.
                        currentDegrees = inputdegrees - 273.15;
                    }
                    if (toWhichTempratureItem == DEGREESFAH) {
                        // 273.15 K gives 1.8 × 273.15 − 459.67, about 32 °F.
                        currentDegrees = (1.8 * inputdegrees) - 459.67;
                    }
                    if (toWhichTempratureItem == DEGREESRANK) {
                        // 273.15 K gives about 491.67 °R.
                        currentDegrees = inputdegrees * 1.8;
                    }
                    if (toWhichTempratureItem == DEGREESKELV) {
                        currentDegrees = inputdegrees;
                    }
                    break;
            }
        }
        // For example, source 5 folds to Fahrenheit and target 0 is Celsius, so 212 goes through
        // the Fahrenheit-to-Celsius branch and gives 100. A result of 0.0 is also a real value, as
        // in 32 °F to Celsius, so 0 alone does not show an unknown index.
        return currentDegrees;
    }

    /**
     * Returns a factor, not a converted value. A value in the corner unit times this factor gives
     * the same quantity in the middle unit, because each entry is the amount of that unit equal to
     * one reference quantity. Swapping the two indices gives the reciprocal, and equal indices
     * give 1.0. Both indices must be positions in the chosen category's scale array, or the lookup
     * throws ArrayIndexOutOfBoundsException.
     */
    public double getResult(int selectedTypes, int cornerIndex, int middleIndex) {
        // Stays 0 for TEMPERATURE and for any selectedTypes value without a case, so callers can
        // read 0 as "no factor".
        double result = 0;
        // The ratio is middle over corner, so the target unit's entry is the numerator. Every
        // entry of every scale here is positive, so no case divides by zero. Both indices must
        // come from the same category's names array for the factor to mean anything.
        switch (selectedTypes) {
            case WEIGHT:
                // Kilograms sits at 11 with 10.00 and Grams at 8 with 10000.0. Corner 11 and
                // middle 8 give 10000.0 / 10.00 = 1000, so 1 kg is 1000 g.
                result = weightScale[middleIndex] / weightScale[cornerIndex];
                break;
            case TEMPERATURE:
                // temperatures are converted by getResultFromATempratureToBTemprature()
                break;
            case ACCELERATION:
                // Feet/second² at 2 holds 32.1740486. Corner 2 and middle 9 (Metres/second²) give
                // 9.80665 / 32.1740486, about 0.3048.
                result = accelerationScale[middleIndex] / accelerationScale[cornerIndex];
                break;
            case ANGLE:
                // Right angle at 13 holds 4.0. Corner 13 and middle 2 (Degrees(angle), 360) give
                // 90.
                result = angleScale[middleIndex] / angleScale[cornerIndex];
                break;
            case ANGULARACCELERATION:
                // Radian/second² at 7 holds 0.0174533 and Degree/second² at 3 holds 1.0. Corner 7
                // and middle 3 give about 57.296.
                result = angularAccelerationScale[middleIndex] / angularAccelerationScale[cornerIndex];
                break;
            case ANGULARVELOCITY:
                // Revolution/minute(rpm) at 11 holds 0.0027778 and Degree/minute at 2 holds 1.0.
                // Corner 11 and middle 2 give about 360.
                result = angularVelocityScale[middleIndex] / angularVelocityScale[cornerIndex];
                break;
            case AREA:
                // Hectares at 3 holds 0.4046856. Corner 3 and middle 0 (Acres, 1.0) give about
                // 2.471.
                result = areaScale[middleIndex] / areaScale[cornerIndex];
                break;
            case DENSITY:
                // Kilogram/litre at 9 and Gram/centimetre³ at 3 both hold 1000, so converting
                // between them gives exactly 1.
                result = densityScale[middleIndex] / densityScale[cornerIndex];
                break;
            case DYNAMICVISCOSITY:
                // Pascal second at 9 and Newton Second/metre² at 8 both hold 100, so converting
                // between them gives 1.
                result = dynamicviscosityScale[middleIndex] / dynamicviscosityScale[cornerIndex];
                break;
            case ENERGY:
                // Kilojoule at 34 holds 4.1868 and Joules at 29 holds 4186.8. Corner 34 and middle
                // 29 give 1000.
                result = energeScale[middleIndex] / energeScale[cornerIndex];
                break;
            case FORCE:
                // Kilonewton at 7 holds 0.001. Corner 7 and middle 10 (Newton, 1) give 1000.
                result = forceScale[middleIndex] / forceScale[cornerIndex];
                break;
            case FUELCONSUMPTION_US:
                // Kilometer/Cubic Meter at 0 and Meter/Liter at 3 both hold 1, so converting
                // between them gives 1.
                result = fuelconsumption_US_Scale[middleIndex] / fuelconsumption_US_Scale[cornerIndex];
                break;
            case KINEMATICVISCOSITY:
                // Square metre/hour at 6 holds 0.092903. Corner 6 and middle 2 (Square foot/hour,
                // 1) give about 10.764.
                result = kinematicviscosityScale[middleIndex] / kinematicviscosityScale[cornerIndex];
                break;
            case LENGTH:
                // Kilometres sits at 24 with 1 and Metres at 25 with 1000. Corner 24 and middle 25
                // give 1000, and the reverse gives 0.001.
                result = lengthScale[middleIndex] / lengthScale[cornerIndex];
                break;
            case LINERVELOCITY:
                // Knot(noeud) at 9 holds 1943.84. Corner 13 (Metre/second, 1000) and middle 9 give
                // 1.94384.
                result = linearvelocityScale[middleIndex] / linearvelocityScale[cornerIndex];
                break;
            case MASSFLOW:
                // Kilogram/minute at 4 holds 0.0166667 and Gram/minute at 1 holds 16.6666667.
                // Corner 4 and middle 1 give about 999.998, not exactly 1000.
                result = massflowScale[middleIndex] / massflowScale[cornerIndex];
                break;
            case POWER:
                // Horsepower(metric) at 24 holds 1.0143314. Corner 24 and middle 31 (Watt,
                // 746.0403906) give about 735.5.
                result = powerScale[middleIndex] / powerScale[cornerIndex];
                break;
            case PRESSURE:
                // Corner 2 (Bar, 980.661358) and middle 33 (Pascal, 9.80661358019849E07) give
                // 100000.
                result = pressureScale[middleIndex] / pressureScale[cornerIndex];
                break;
            case TIME:
                // Corner 5 (Hour, 8759.9977855) and middle 9 (Minute, 525599.8671284) give about
                // 60.
                result = timeScale[middleIndex] / timeScale[cornerIndex];
                break;
            case VOLUME:
                // Corner 22 (Liters(dm³), 1000) and middle 7 (Cubic centimetres(ml), 1000000) give
                // 1000.
                result = volumeScale[middleIndex] / volumeScale[cornerIndex];
                break;
            case VOLUMEFLOW:
                // Corner 25 (Litre/second, 1000) and middle 24 (Litre/minute, 60000) give 60.
                result = volumeflowScale[middleIndex] / volumeflowScale[cornerIndex];
                break;
        }
        // A negative index, or one past the end of the chosen scale, throws before this line, so
        // no partial result is ever returned.
        return result;
    }
}
