package com.belnevel.tou.screen;

/**
 * Plain integer ids passed to findViewById by the activities. Each is a static final int with a
 * constant initializer. Java therefore copies the value into every class that reads it, and
 * changing a value means recompiling those readers.
 */
public final class ResIds {
        /**
         * Lowercase-letter group: each letter has a plain, a "0" and a "1" variant. The three
         * variants of a letter are separate, unrelated values.
         */
        public static final int resIdLowerA = 2131230794;

        public static final int resIdLowerA0 = 2131231045;

        public static final int resIdLowerA1 = 2131231287;

        public static final int resIdLowerB = 2131230795;

        public static final int resIdLowerB0 = 2131231046;

        public static final int resIdLowerB1 = 2131231288;

        public static final int resIdLowerC = 2131230810;

        public static final int resIdLowerC0 = 2131231048;

        public static final int resIdLowerC1 = 2131231325;

        /**
         * Values are not in sorted order across a letter's variants. Look up each id by its exact
         * name, not by offset from a neighbour.
         */
        public static final int resIdLowerD = 2131230830;

        public static final int resIdLowerD0 = 2131231059;

        public static final int resIdLowerD1 = 2131231329;

        public static final int resIdLowerE = 2131230842;

        public static final int resIdLowerE0 = 2131231068;

        public static final int resIdLowerE1 = 2131231331;

        public static final int resIdLowerF = 2131230862;

        public static final int resIdLowerF0 = 2131231069;

        public static final int resIdLowerF1 = 2131231334;

        public static final int resIdLowerG = 2131230877;

        public static final int resIdLowerG0 = 2131231070;

        public static final int resIdLowerG1 = 2131231376;

        public static final int resIdLowerH = 2131230891;

        public static final int resIdLowerH0 = 2131231081;

        public static final int resIdLowerH1 = 2131231404;

        public static final int resIdLowerI = 2131230921;

        public static final int resIdLowerI0 = 2131231082;

        public static final int resIdLowerI1 = 2131231406;

        public static final int resIdLowerJ = 2131230932;

        public static final int resIdLowerJ0 = 2131231141;

        public static final int resIdLowerJ1 = 2131231411;

        public static final int resIdLowerK = 2131230934;

        public static final int resIdLowerK0 = 2131231142;

        public static final int resIdLowerK1 = 2131231412;

        public static final int resIdLowerL = 2131230935;

        public static final int resIdLowerL0 = 2131231143;

        public static final int resIdLowerL1 = 2131231416;

        public static final int resIdLowerM = 2131230936;

        public static final int resIdLowerM0 = 2131231147;

        public static final int resIdLowerM1 = 2131231417;

        public static final int resIdLowerN = 2131230937;

        public static final int resIdLowerN0 = 2131231159;

        public static final int resIdLowerN1 = 2131231420;

        public static final int resIdLowerO = 2131230938;

        public static final int resIdLowerO0 = 2131231160;

        public static final int resIdLowerO1 = 2131231423;

        public static final int resIdLowerP = 2131230954;

        public static final int resIdLowerP0 = 2131231161;

        public static final int resIdLowerP1 = 2131231431;

        public static final int resIdLowerQ = 2131230955;

        public static final int resIdLowerQ0 = 2131231162;

        public static final int resIdLowerQ1 = 2131231434;

        public static final int resIdLowerR = 2131230956;

        public static final int resIdLowerR0 = 2131231166;

        public static final int resIdLowerR1 = 2131231435;

        public static final int resIdLowerS = 2131230988;

        public static final int resIdLowerS0 = 2131231167;

        public static final int resIdLowerS1 = 2131231436;

        public static final int resIdLowerT = 2131230989;

        public static final int resIdLowerT0 = 2131231173;

        public static final int resIdLowerT1 = 2131231438;

        public static final int resIdLowerU = 2131230990;

        public static final int resIdLowerU0 = 2131231174;

        public static final int resIdLowerU1 = 2131231439;

        public static final int resIdLowerV = 2131230991;

        public static final int resIdLowerV0 = 2131231189;

        public static final int resIdLowerV1 = 2131231446;

        public static final int resIdLowerW = 2131230992;

        public static final int resIdLowerW0 = 2131231190;

        public static final int resIdLowerW1 = 2131231448;

        public static final int resIdLowerX = 2131230993;

        public static final int resIdLowerX0 = 2131231191;

        public static final int resIdLowerX1 = 2131231449;

        public static final int resIdLowerY = 2131230994;

        public static final int resIdLowerY0 = 2131231193;

        public static final int resIdLowerY1 = 2131231456;

        public static final int resIdLowerZ = 2131230995;

        public static final int resIdLowerZ0 = 2131231196;

        public static final int resIdLowerZ1 = 2131231457;

        /**
         * Uppercase-letter group, kept apart from the lowercase names. For example, resIdA and
         * resIdLowerA are different fields with different values.
         */
        public final static int resIdA = 2131230996;
        public final static int resIdA0 = 2131231197;
        /**
         * Only A through J have a "1" variant. Neither group has a field such as resIdK1, so such
         * a name will not compile.
         */
        public final static int resIdA1 = 2131231461;

        public final static int resIdB = 2131230997;
        public final static int resIdB0 = 2131231198;
        public final static int resIdB1 = 2131231465;

        public final static int resIdC = 2131230998;
        public final static int resIdC0 = 2131231199;
        public final static int resIdC1 = 2131231466;

        public final static int resIdD = 2131230999;
        public final static int resIdD0 = 2131231200;
        public final static int resIdD1 = 2131231467;

        public final static int resIdE = 2131231000;
        public final static int resIdE0 = 2131231201;
        public final static int resIdE1 = 2131231468;

        public final static int resIdF = 2131231001;
        public final static int resIdF0 = 2131231202;
        public final static int resIdF1 = 2131231470;

        public final static int resIdG = 2131231008;
        public final static int resIdG0 = 2131231203;
        public final static int resIdG1 = 2131231471;

        public final static int resIdH = 2131231016;
        public final static int resIdH0 = 2131231204;
        public final static int resIdH1 = 2131231475;

        public final static int resIdI = 2131231018;
        public final static int resIdI0 = 2131231235;
        public final static int resIdI1 = 2131231476;

        public final static int resIdJ = 2131231020;
        public final static int resIdJ0 = 2131231236;
        public final static int resIdJ1 = 2131231481;

        /**
         * From K onward each letter has just the plain and "0" variants.
         */
        public final static int resIdK = 2131231022;
        public final static int resIdK0 = 2131231237;

        public final static int resIdL = 2131231025;
        public final static int resIdL0 = 2131231240;

        public final static int resIdM = 2131231026;
        public final static int resIdM0 = 2131231242;

        public final static int resIdN = 2131231027;
        public final static int resIdN0 = 2131231243;

        public final static int resIdO = 2131231028;
        public final static int resIdO0 = 2131231244;

        public final static int resIdP = 2131231029;
        public final static int resIdP0 = 2131231245;

        public final static int resIdQ = 2131231030;
        public final static int resIdQ0 = 2131231246;

        public final static int resIdR = 2131231032;
        public final static int resIdR0 = 2131231247;

        public final static int resIdS = 2131231033;
        public final static int resIdS0 = 2131231248;

        public final static int resIdT = 2131231034;
        public final static int resIdT0 = 2131231249;

        public final static int resIdU = 2131231035;
        public final static int resIdU0 = 2131231254;

        public final static int resIdV = 2131231037;
        public final static int resIdV0 = 2131231259;

        public final static int resIdW = 2131231038;
        public final static int resIdW0 = 2131231260;

        public final static int resIdX = 2131231041;
        public final static int resIdX0 = 2131231261;

        public final static int resIdY = 2131231042;
        public final static int resIdY0 = 2131231262;

        /**
         * If a value here does not match a view in the layout an activity has set, findViewById
         * returns null. The cast then succeeds, and the failure appears at the first method call
         * on the view.
         */
        public final static int resIdZ = 2131231043;
        public final static int resIdZ0 = 2131231265;

}
