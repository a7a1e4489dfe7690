/*
 * Fixed integer data for styled attribute lookups: int arrays, each an ordered group of ids, and
 * int constants that give positions within such groups. No methods are declared. A caller passes a
 * group to a lookup and then reads results by position, so a position constant means something
 * only alongside the group it was counted in, and nothing in this code records which group that
 * is. Every group is written in strictly ascending numeric order, and one id often appears in
 * several groups at different positions. All of this state is static and shared by every caller.
 */
package app.resources;

/** Attribute id groups used for styled attribute lookups, and the indices into those groups. */
public final class ResourceIds {
  /**
   * Each int constant here is a compile-time constant, so Java copies its value into every class
   * that reads it when that class is compiled. A changed number therefore reaches a caller only
   * once the caller is recompiled too. indexH through indexS name the consecutive positions 0 to
   * 11, so they fit only a group with at least 12 entries, since position 11 needs length 12.
   */
  public static final int indexH = 0;

  public static final int indexI = 1;

  public static final int indexJ = 2;

  public static final int indexK = 3;

  public static final int indexL = 4;

  public static final int indexM = 5;

  public static final int indexN = 6;

  public static final int indexO = 7;

  public static final int indexP = 8;

  public static final int indexQ = 9;

  public static final int indexR = 10;

  public static final int indexS = 11;

  /**
   * indexT0 repeats the value 6 of indexN. Equal values are not a conflict in themselves, because
   * each constant counts only within whichever group a caller pairs it with. Two names can share a
   * number and still address different ids.
   */
  public static final int indexT0 = 6;

  /**
   * indexT3 and indexT4 (0 and 1), like indexW3 to indexZ3 (0 to 3) and indexN3, restart counting
   * at 0. A trailing digit therefore does not mark one continuous sequence, so read each value
   * rather than inferring it from the name.
   */
  public static final int indexT3 = 0;

  public static final int indexT4 = 1;

  /**
   * indexT5 through indexZ5 run from 55 to 61, one per letter, after the indexA5 to indexS5 run
   * (34 to 52), with 53 and 54 left unnamed between them. Position 61 requires a group of at least
   * 62 entries.
   */
  public static final int indexT5 = 55;

  /**
   * The suffix-2 names do not form one sequence. indexU2 to indexZ2 give 0 to 5. indexA2 to
   * indexH2 give 1 to 9, with 5 skipped between indexD2 = 4 and indexE2 = 6. indexJ2 to indexS2
   * restart at 0 and reach 9.
   */
  public static final int indexU2 = 0;

  /**
   * indexU4 to indexZ4 count 2 to 7. The other suffix-4 names form separate runs: indexC4 to
   * indexM4, then indexN4 and indexO4, and finally indexQ4 and indexS4 at 0.
   */
  public static final int indexU4 = 2;

  public static final int indexU5 = 56;

  /**
   * indexV = 3 follows the letter-only run indexX, indexY, indexZ (0, 1, 2), so these four cover
   * positions 0 to 3 even though V comes before X in the alphabet.
   */
  public static final int indexV = 3;

  public static final int indexV2 = 1;

  public static final int indexV4 = 3;

  public static final int indexV5 = 57;

  /**
   * indexW0 = 0 and indexX0 = 1 use the same low positions as indexZ0 and the indexN0 run, while
   * indexA0 to indexL0 sit far higher, from 29 up.
   */
  public static final int indexW0 = 0;

  public static final int indexW2 = 2;

  public static final int indexW3 = 0;

  public static final int indexW4 = 4;

  public static final int indexW5 = 58;

  public static final int indexX = 0;

  public static final int indexX0 = 1;

  public static final int indexX2 = 3;

  public static final int indexX3 = 1;

  public static final int indexX4 = 5;

  public static final int indexX5 = 59;

  public static final int indexY = 1;

  public static final int indexY2 = 4;

  public static final int indexY3 = 2;

  public static final int indexY4 = 6;

  public static final int indexY5 = 60;

  public static final int indexZ = 2;

  public static final int indexZ0 = 0;

  public static final int indexZ2 = 5;

  public static final int indexZ3 = 3;

  public static final int indexZ4 = 7;

  public static final int indexZ5 = 61;

  /**
   * indexA0 through indexL0 run from 29 to 41, one step per letter, except that indexI0 = 37 is
   * followed by indexJ0 = 39. Position 38 has no name in this run, so counting letters from
   * indexA0 gives the wrong number from indexJ0 on.
   */
  public static final int indexA0 = 29;

  public static final int indexA2 = 1;

  /**
   * indexA5 to indexS5 cover 34 to 52: nineteen letters for nineteen values with no gap. For
   * example, indexJ5 = 34 + 9 = 43, since J is nine letters after A. indexF0 also equals 34, but
   * nothing in the code relates it to indexA5.
   */
  public static final int indexA5 = 34;

  public static final int indexB0 = 30;

  /**
   * indexB1 and indexC1 (0, 1) form one short run, and indexG1, indexH1, indexI1 (0, 1, 2) form
   * another; both start at 0.
   */
  public static final int indexB1 = 0;

  public static final int indexB2 = 2;

  public static final int indexB5 = 35;

  public static final int indexC0 = 31;

  public static final int indexC1 = 1;

  public static final int indexC2 = 3;

  /**
   * indexC4 to indexM4 count from 0 to 10 without a gap. After them, indexN4 = 12 and indexO4 =
   * 14, leaving 11 and 13 unnamed.
   */
  public static final int indexC4 = 0;

  public static final int indexC5 = 36;

  public static final int indexD0 = 32;

  public static final int indexD2 = 4;

  public static final int indexD4 = 1;

  public static final int indexD5 = 37;

  public static final int indexE0 = 33;

  public static final int indexE2 = 6;

  public static final int indexE4 = 2;

  public static final int indexE5 = 38;

  public static final int indexF0 = 34;

  public static final int indexF2 = 7;

  public static final int indexF4 = 3;

  public static final int indexF5 = 39;

  public static final int indexG0 = 35;

  public static final int indexG1 = 0;

  public static final int indexG2 = 8;

  public static final int indexG4 = 4;

  public static final int indexG5 = 40;

  public static final int indexH0 = 36;

  public static final int indexH1 = 1;

  public static final int indexH2 = 9;

  public static final int indexH4 = 5;

  public static final int indexH5 = 41;

  public static final int indexI0 = 37;

  public static final int indexI1 = 2;

  public static final int indexI4 = 6;

  public static final int indexI5 = 42;

  public static final int indexJ0 = 39;

  public static final int indexJ2 = 0;

  public static final int indexJ4 = 7;

  public static final int indexJ5 = 43;

  public static final int indexK0 = 40;

  public static final int indexK2 = 1;

  public static final int indexK4 = 8;

  public static final int indexK5 = 44;

  public static final int indexL0 = 41;

  public static final int indexL2 = 2;

  public static final int indexL4 = 9;

  public static final int indexL5 = 45;

  public static final int indexM2 = 3;

  public static final int indexM4 = 10;

  public static final int indexM5 = 46;

  /**
   * indexN0, indexO0, indexP0, indexQ0, indexR0 and indexS0 give 0 to 5, and indexT0 = 6 continues
   * the same count.
   */
  public static final int indexN0 = 0;

  public static final int indexN2 = 4;

  public static final int indexN3 = 0;

  public static final int indexN4 = 12;

  public static final int indexN5 = 47;

  public static final int indexO0 = 1;

  public static final int indexO2 = 5;

  public static final int indexO4 = 14;

  public static final int indexO5 = 48;

  public static final int indexP0 = 2;

  public static final int indexP2 = 6;

  public static final int indexP5 = 49;

  public static final int indexQ0 = 3;

  public static final int indexQ2 = 7;

  /**
   * indexQ4 and indexS4 both select position 0, the first entry of whatever group each is read
   * against.
   */
  public static final int indexQ4 = 0;

  public static final int indexQ5 = 50;

  public static final int indexR0 = 4;

  public static final int indexR2 = 8;

  public static final int indexR5 = 51;

  public static final int indexS0 = 5;

  public static final int indexS2 = 9;

  public static final int indexS4 = 0;

  public static final int indexS5 = 52;

  /**
   * The lowIndex constants follow the same scheme as the index ones but have runs of their own.
   * lowIndexA0 to lowIndexZ0 number 3 to 28, one per letter across all 26 letters, so lowIndexM0 =
   * 3 + 12 = 15.
   */
  public static final int lowIndexA0 = 3;

  /**
   * lowIndexA1 and lowIndexB1 give 1 and 2. The other suffix-1 runs start at 0. lowIndexP1 = 0 is
   * followed by lowIndexQ1 = 2 with 1 unnamed, and the run continues up to lowIndexT1 = 5.
   * Separately, lowIndexV1 and lowIndexW1 give 0 and 1, and lowIndexZ1 gives 0.
   */
  public static final int lowIndexA1 = 1;

  /**
   * lowIndexA2 = 0 stands alone. lowIndexC2 to lowIndexS2 count 0 to 16 over seventeen letters.
   * lowIndexT2 = 19 and lowIndexU2 = 20 then skip 17 and 18, and lowIndexW2 to lowIndexY2 restart
   * at 0.
   */
  public static final int lowIndexA2 = 0;

  /**
   * lowIndexA3 = 6, lowIndexB3 = 10 and lowIndexC3 = 11 stand apart from the later suffix-3 runs,
   * each of which restarts at 0: E3 and F3, H3 and I3, K3 and L3, N3 to P3, R3 to T3, and W3
   * alone.
   */
  public static final int lowIndexA3 = 6;

  /**
   * lowIndexA4 to lowIndexF4 count 4 to 9. lowIndexK4 to lowIndexR4 count separately, from 0 to 7.
   */
  public static final int lowIndexA4 = 4;

  /**
   * lowIndexA5 to lowIndexZ5 cover 8 to 33, all 26 letters with no gap, so lowIndexZ5 = 8 + 25 =
   * 33.
   */
  public static final int lowIndexA5 = 8;

  /**
   * lowIndexA6 = 62 is the largest position named by any constant here, so it needs a group of at
   * least 63 entries.
   */
  public static final int lowIndexA6 = 62;

  public static final int lowIndexB0 = 4;

  public static final int lowIndexB1 = 2;

  public static final int lowIndexB3 = 10;

  public static final int lowIndexB4 = 5;

  public static final int lowIndexB5 = 9;

  public static final int lowIndexC0 = 5;

  public static final int lowIndexC2 = 0;

  public static final int lowIndexC3 = 11;

  public static final int lowIndexC4 = 6;

  public static final int lowIndexC5 = 10;

  /**
   * lowIndexC6, lowIndexD6 and lowIndexE6 give 0, 1 and 2. This run is separate from lowIndexA6
   * even though they share a suffix.
   */
  public static final int lowIndexC6 = 0;

  public static final int lowIndexD0 = 6;

  public static final int lowIndexD2 = 1;

  public static final int lowIndexD4 = 7;

  public static final int lowIndexD5 = 11;

  public static final int lowIndexD6 = 1;

  public static final int lowIndexE0 = 7;

  public static final int lowIndexE2 = 2;

  public static final int lowIndexE3 = 0;

  public static final int lowIndexE4 = 8;

  public static final int lowIndexE5 = 12;

  public static final int lowIndexE6 = 2;

  public static final int lowIndexF0 = 8;

  public static final int lowIndexF2 = 3;

  public static final int lowIndexF3 = 1;

  public static final int lowIndexF4 = 9;

  public static final int lowIndexF5 = 13;

  public static final int lowIndexG0 = 9;

  public static final int lowIndexG2 = 4;

  public static final int lowIndexG5 = 14;

  public static final int lowIndexH0 = 10;

  public static final int lowIndexH2 = 5;

  public static final int lowIndexH3 = 0;

  public static final int lowIndexH5 = 15;

  public static final int lowIndexI0 = 11;

  public static final int lowIndexI2 = 6;

  public static final int lowIndexI3 = 1;

  public static final int lowIndexI5 = 16;

  public static final int lowIndexJ0 = 12;

  public static final int lowIndexJ2 = 7;

  public static final int lowIndexJ5 = 17;

  public static final int lowIndexK0 = 13;

  public static final int lowIndexK2 = 8;

  public static final int lowIndexK3 = 0;

  public static final int lowIndexK4 = 0;

  public static final int lowIndexK5 = 18;

  /**
   * The letter-only names lowIndexL through lowIndexS count 0 to 7. lowIndexV and lowIndexW
   * restart at 0 and 1.
   */
  public static final int lowIndexL = 0;

  public static final int lowIndexL0 = 14;

  public static final int lowIndexL2 = 9;

  public static final int lowIndexL3 = 1;

  public static final int lowIndexL4 = 1;

  public static final int lowIndexL5 = 19;

  public static final int lowIndexM = 1;

  public static final int lowIndexM0 = 15;

  public static final int lowIndexM2 = 10;

  public static final int lowIndexM4 = 2;

  public static final int lowIndexM5 = 20;

  public static final int lowIndexN = 2;

  public static final int lowIndexN0 = 16;

  public static final int lowIndexN2 = 11;

  public static final int lowIndexN3 = 0;

  public static final int lowIndexN4 = 3;

  public static final int lowIndexN5 = 21;

  public static final int lowIndexO = 3;

  public static final int lowIndexO0 = 17;

  public static final int lowIndexO2 = 12;

  public static final int lowIndexO3 = 1;

  public static final int lowIndexO4 = 4;

  public static final int lowIndexO5 = 22;

  public static final int lowIndexP = 4;

  public static final int lowIndexP0 = 18;

  public static final int lowIndexP1 = 0;

  public static final int lowIndexP2 = 13;

  public static final int lowIndexP3 = 2;

  public static final int lowIndexP4 = 5;

  public static final int lowIndexP5 = 23;

  public static final int lowIndexQ = 5;

  public static final int lowIndexQ0 = 19;

  public static final int lowIndexQ1 = 2;

  public static final int lowIndexQ2 = 14;

  public static final int lowIndexQ4 = 6;

  public static final int lowIndexQ5 = 24;

  public static final int lowIndexR = 6;

  public static final int lowIndexR0 = 20;

  public static final int lowIndexR1 = 3;

  public static final int lowIndexR2 = 15;

  public static final int lowIndexR3 = 0;

  public static final int lowIndexR4 = 7;

  public static final int lowIndexR5 = 25;

  public static final int lowIndexS = 7;

  public static final int lowIndexS0 = 21;

  public static final int lowIndexS1 = 4;

  public static final int lowIndexS2 = 16;

  public static final int lowIndexS3 = 1;

  public static final int lowIndexS5 = 26;

  public static final int lowIndexT0 = 22;

  public static final int lowIndexT1 = 5;

  public static final int lowIndexT2 = 19;

  public static final int lowIndexT3 = 2;

  public static final int lowIndexT5 = 27;

  public static final int lowIndexU0 = 23;

  public static final int lowIndexU2 = 20;

  public static final int lowIndexU5 = 28;

  public static final int lowIndexV = 0;

  public static final int lowIndexV0 = 24;

  public static final int lowIndexV1 = 0;

  public static final int lowIndexV5 = 29;

  public static final int lowIndexW = 1;

  public static final int lowIndexW0 = 25;

  public static final int lowIndexW1 = 1;

  public static final int lowIndexW2 = 0;

  public static final int lowIndexW3 = 0;

  public static final int lowIndexW5 = 30;

  public static final int lowIndexX0 = 26;

  public static final int lowIndexX2 = 1;

  public static final int lowIndexX5 = 31;

  public static final int lowIndexY0 = 27;

  public static final int lowIndexY2 = 2;

  public static final int lowIndexY5 = 32;

  public static final int lowIndexZ0 = 28;

  public static final int lowIndexZ1 = 0;

  public static final int lowIndexZ5 = 33;

  /**
   * Each array below is one group, shared by every caller through its static field. The final
   * modifier fixes the reference, not the elements, so any change to an element is seen by every
   * later use of the group. lowIdsA has 29 entries, at positions 0 to 28. An id's position depends
   * on its group: 2130968891 is at position 12 here but at position 1 in idsE.
   */
  public static final int[] lowIdsA =
      new int[] {
        2130968638, 2130968645, 2130968646, 2130968796, 2130968797, 2130968798, 2130968799,
        2130968800, 2130968801, 2130968840, 2130968864, 2130968865, 2130968891, 2130968980,
        2130968987, 2130968994, 2130968995, 2130968998, 2130969012, 2130969032, 2130969144,
        2130969211, 2130969258, 2130969275, 2130969276, 2130969366, 2130969369, 2130969466,
        2130969476
      };

  /**
   * One-element groups such as lowIdsB and lowIdsC leave only position 0 in range.
   */
  public static final int[] lowIdsB = new int[] {16842931};

  public static final int[] lowIdsC = new int[] {16843071};

  /**
   * lowIdsD has length 0, so no position constant is in range for it.
   */
  public static final int[] lowIdsD = new int[0];

  /**
   * lowIdsE shares five of its six ids with lowIdsA, but at different positions. 2130968980 is at
   * position 3 here, after 2130968638, 2130968645 and 2130968757, and at position 13 in lowIdsA.
   */
  public static final int[] lowIdsE =
      new int[] {2130968638, 2130968645, 2130968757, 2130968980, 2130969369, 2130969476};

  public static final int[] lowIdsF = new int[] {2130968914, 2130969018};

  public static final int[] lowIdsG =
      new int[] {
        16842994, 2130968695, 2130968696, 2130969133, 2130969134, 2130969207, 2130969328,
        2130969330
      };

  /**
   * lowIdsH and lowIdsU4 hold the same six ids in the same order, but they are two separate array
   * objects. A reference comparison between them is false while java.util.Arrays.equals returns
   * true, and editing one leaves the other unchanged.
   */
  public static final int[] lowIdsH =
      new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

  /**
   * 16843161 appears in lowIdsI, lowIdsJ and lowIdsV4, at positions 1, 0 and 0 respectively.
   */
  public static final int[] lowIdsI = new int[] {16842960, 16843161};

  public static final int[] lowIdsJ = new int[] {16843161, 16843849, 16843850, 16843851};

  public static final int[] lowIdsK =
      new int[] {
        16842964, 16843919, 16844096, 2130968891, 2130968915, 2130969123, 2130969124, 2130969360
      };

  public static final int[] lowIdsT =
      new int[] {2130969354, 2130969355, 2130969357, 2130969358};

  public static final int[] lowIdsU = new int[] {2130969121, 2130969122};

  public static final int[] lowIdsX = new int[] {16843033, 2130969345, 2130969464, 2130969465};

  public static final int[] lowIdsY = new int[] {16843074, 2130969460, 2130969461, 2130969462};

  public static final int[] lowIdsZ =
      new int[] {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};

  /**
   * 16842804 opens idsA and also idsW, lowIdsZ, lowIdsQ3, lowIdsB6 and lowIdsG6, so it takes
   * position 0 in each of them and every other id in them follows it.
   */
  public static final int[] idsA =
      new int[] {
        16842804, 2130968632, 2130968633, 2130968634, 2130968635, 2130968636, 2130968873,
        2130968874, 2130968875, 2130968876, 2130968878, 2130968879, 2130968880, 2130968881,
        2130968939, 2130968961, 2130968969, 2130969057, 2130969126, 2130969416, 2130969444
      };

  /**
   * idsB is the longest group, with 125 entries at positions 0 to 124. Every value here, as
   * everywhere in this class, is below Integer.MAX_VALUE = 2147483647; a literal above that would
   * not compile as an int.
   */
  public static final int[] idsB =
      new int[] {
        16842839, 16842926, 2130968576, 2130968577, 2130968578, 2130968579, 2130968580,
        2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587,
        2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595,
        2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602,
        2130968603, 2130968604, 2130968605, 2130968606, 2130968610, 2130968612, 2130968613,
        2130968614, 2130968615, 2130968631, 2130968671, 2130968688, 2130968689, 2130968690,
        2130968691, 2130968692, 2130968698, 2130968699, 2130968712, 2130968721, 2130968765,
        2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968778,
        2130968779, 2130968786, 2130968811, 2130968855, 2130968860, 2130968861, 2130968866,
        2130968868, 2130968883, 2130968884, 2130968887, 2130968888, 2130968890, 2130968994,
        2130969010, 2130969129, 2130969130, 2130969131, 2130969132, 2130969135, 2130969136,
        2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969143,
        2130969235, 2130969236, 2130969237, 2130969257, 2130969259, 2130969279, 2130969281,
        2130969282, 2130969283, 2130969301, 2130969304, 2130969306, 2130969307, 2130969341,
        2130969342, 2130969381, 2130969427, 2130969429, 2130969430, 2130969431, 2130969433,
        2130969434, 2130969435, 2130969436, 2130969439, 2130969440, 2130969478, 2130969479,
        2130969480, 2130969481, 2130969527, 2130969537, 2130969538, 2130969539, 2130969540,
        2130969541, 2130969542, 2130969543, 2130969544, 2130969545, 2130969546
      };

  public static final int[] idsC =
      new int[] {
        2130968639, 2130968649, 2130968651, 2130968996, 2130969178, 2130969216, 2130969526
      };

  public static final int[] idsD =
      new int[] {
        16843065, 2130968985, 2130969013, 2130969188, 2130969317, 2130969320, 2130969488,
        2130969491, 2130969493
      };

  /**
   * idsE ends with the three ids that make up idsM1, at positions 8, 9 and 10 here against 0, 1
   * and 2 there.
   */
  public static final int[] idsE =
      new int[] {
        2130968647, 2130968891, 2130968926, 2130968927, 2130968928, 2130968929, 2130968930,
        2130968988, 2130969229, 2130969231, 2130969232
      };

  /**
   * idsF begins with the same two ids as idsE, so positions 0 and 1 name the same ids in both.
   * From position 2 on, the groups differ.
   */
  public static final int[] idsF =
      new int[] {
        2130968647, 2130968891, 2130969024, 2130969027, 2130969029, 2130969030, 2130969033,
        2130969045, 2130969046, 2130969047, 2130969054, 2130969185
      };

  public static final int[] idsG =
      new int[] {
        16843840, 2130968647, 2130968658, 2130968659, 2130968660, 2130968661, 2130968662,
        2130968664, 2130968665, 2130968666, 2130968975, 2130969310, 2130969313
      };

  public static final int[] idsT = new int[] {2130968619};

  public static final int[] idsU =
      new int[] {
        16843071, 16843072, 2130968702, 2130968703, 2130968704, 2130968706, 2130968707,
        2130968708, 2130968802, 2130968803, 2130968805, 2130968806, 2130968808
      };

  public static final int[] idsW =
      new int[] {
        16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968715,
        2130968716, 2130968719, 2130968720, 2130968722, 2130968723, 2130968724, 2130968726,
        2130968727, 2130968728, 2130968729, 2130968730, 2130968731, 2130968732, 2130968737,
        2130968738, 2130968739, 2130968741, 2130968750, 2130968751, 2130968752, 2130968753,
        2130968754, 2130968755, 2130968756, 2130968904, 2130968986, 2130968999, 2130969004,
        2130969290, 2130969310, 2130969313, 2130969323, 2130969441, 2130969445
      };

  public static final int[] idsM0 =
      new int[] {
        2130968714, 2130968733, 2130968734, 2130968735, 2130969308, 2130969331, 2130969333
      };

  public static final int[] idsU0 = new int[] {2130969014, 2130969016, 2130969017};

  public static final int[] idsV0 = new int[] {2130968746, 2130968749};

  public static final int[] idsY0 = new int[] {2130968747, 2130969170, 2130969309};

  public static final int[] lowIdsC1 =
      new int[] {
        2130968761, 2130968762, 2130968809, 2130968917, 2130968918, 2130968919, 2130968920,
        2130968921, 2130968922, 2130968923, 2130969181, 2130969296, 2130969298, 2130969361,
        2130969466, 2130969467, 2130969477
      };

  public static final int[] lowIdsD1 = new int[] {2130969065, 2130969066};

  public static final int[] lowIdsE1 = new int[] {16843173, 16843551, 2130968620};

  public static final int[] lowIdsF1 =
      new int[] {16843015, 2130968693, 2130968700, 2130968701};

  /**
   * lowIdsG1, lowIdsH1 and lowIdsJ1 share long stretches of ids but differ in places, so positions
   * do not carry over between them. lowIdsJ1 inserts 16843189 and 16843190 after 16843072, which
   * moves 16843551 from position 13 here to position 15 there.
   */
  public static final int[] lowIdsG1 =
      new int[] {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
        16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
        16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
        16843702, 16843770, 16843840, 2130968623, 2130968653, 2130968654, 2130968655,
        2130968710, 2130968791, 2130968792, 2130968872, 2130968941, 2130968942, 2130968943,
        2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949, 2130968950,
        2130968951, 2130968952, 2130968953, 2130968955, 2130968956, 2130968957, 2130968958,
        2130968959, 2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072,
        2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079,
        2130969080, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086,
        2130969087, 2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093,
        2130969094, 2130969095, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100,
        2130969101, 2130969102, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107,
        2130969108, 2130969110, 2130969111, 2130969112, 2130969113, 2130969114, 2130969115,
        2130969116, 2130969117, 2130969201, 2130969202, 2130969243, 2130969251, 2130969497,
        2130969499, 2130969528
      };

  /**
   * lowIdsH1 includes 16842965 to 16842969 near its start, so 16843039 falls at position 7 here
   * but at position 9 in lowIdsG1.
   */
  public static final int[] lowIdsH1 =
      new int[] {
        16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16843039,
        16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968653, 2130968654,
        2130968655, 2130968710, 2130968788, 2130968791, 2130968792, 2130968941, 2130968942,
        2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968949,
        2130968950, 2130968951, 2130968952, 2130968953, 2130968955, 2130968956, 2130968957,
        2130968958, 2130968959, 2130969059, 2130969067, 2130969068, 2130969069, 2130969070,
        2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
        2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084,
        2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
        2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
        2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
        2130969106, 2130969107, 2130969108, 2130969110, 2130969111, 2130969112, 2130969113,
        2130969114, 2130969115, 2130969116, 2130969117, 2130969120
      };

  public static final int[] lowIdsI1 = new int[] {2130968794, 2130969255};

  /**
   * lowIdsJ1 ends at 2130969499 and lacks the 2130969528 that closes lowIdsG1.
   */
  public static final int[] lowIdsJ1 =
      new int[] {
        16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001,
        16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551,
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843701, 16843702, 16843770, 16843840, 2130968623, 2130968653, 2130968654,
        2130968655, 2130968710, 2130968791, 2130968792, 2130968854, 2130968872, 2130968941,
        2130968942, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948,
        2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968955, 2130968956,
        2130968957, 2130968958, 2130968959, 2130969067, 2130969068, 2130969069, 2130969070,
        2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077,
        2130969078, 2130969079, 2130969080, 2130969081, 2130969082, 2130969083, 2130969084,
        2130969085, 2130969086, 2130969087, 2130969088, 2130969089, 2130969090, 2130969091,
        2130969092, 2130969093, 2130969094, 2130969095, 2130969096, 2130969097, 2130969098,
        2130969099, 2130969100, 2130969101, 2130969102, 2130969103, 2130969104, 2130969105,
        2130969106, 2130969107, 2130969108, 2130969110, 2130969111, 2130969112, 2130969113,
        2130969114, 2130969115, 2130969116, 2130969117, 2130969201, 2130969202, 2130969243,
        2130969251, 2130969497, 2130969499
      };

  public static final int[] lowIdsK1 = new int[] {2130969051, 2130969359};

  /**
   * lowIdsL1 opens with 16842931, which is also the only id of lowIdsB and the first id of idsU1.
   */
  public static final int[] lowIdsL1 =
      new int[] {
        16842931, 2130969062, 2130969063, 2130969064, 2130969109, 2130969118, 2130969119
      };

  public static final int[] lowIdsM1 =
      new int[] {
        2130968630, 2130968834, 2130968835, 2130968836, 2130968837, 2130968838, 2130968839,
        2130968841, 2130968842
      };

  public static final int[] lowIdsN1 =
      new int[] {
        2130968628, 2130968629, 2130968652, 2130968764, 2130968877, 2130968974, 2130969340,
        2130969448
      };

  public static final int[] lowIdsO1 =
      new int[] {2130968760, 2130968891, 2130968924, 2130968986, 2130969323, 2130969329};

  public static final int[] lowIdsU1 = new int[] {2130968656, 2130968657};

  public static final int[] lowIdsX1 =
      new int[] {
        16842766, 2130968647, 2130968648, 2130968670, 2130968891, 2130968904, 2130968931,
        2130968932, 2130968986, 2130968997, 2130969180, 2130969274, 2130969290, 2130969310,
        2130969313, 2130969323, 2130969522
      };

  /**
   * lowIdsY1 holds only the first id of lowIdsU1, so position 0 names the same id in both and
   * position 1 exists only in lowIdsU1.
   */
  public static final int[] lowIdsY1 = new int[] {2130968656};

  public static final int[] idsA1 = new int[] {2130969041, 2130969127};

  public static final int[] idsD1 =
      new int[] {2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968967};

  public static final int[] idsE1 =
      new int[] {
        16844082, 16844083, 16844095, 16844143, 16844144, 2130968960, 2130968968, 2130968969,
        2130968970, 2130969504
      };

  public static final int[] idsF1 = new int[] {16843017, 16843264, 2130968971};

  public static final int[] idsJ1 =
      new int[] {
        16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275,
        16844048, 16844049, 16844050, 16844051
      };

  public static final int[] idsK1 = new int[] {16843173, 16844052};

  public static final int[] idsL1 =
      new int[] {
        2130968622, 2130968687, 2130968810, 2130968831, 2130969227, 2130969291, 2130969292,
        2130969294, 2130969530
      };

  public static final int[] idsM1 = new int[] {2130969229, 2130969231, 2130969232};

  /**
   * idsN1, idsO1 and idsQ1 open with the same id, 16843551. idsN1 also keeps 16843552 and
   * 16843553, which the other two omit, so 16843554 is at position 3 here but at position 1 in
   * idsO1 and idsQ1.
   */
  public static final int[] idsN1 =
      new int[] {
        16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558,
        16843559, 16843560, 16843770, 16843840, 2130968833, 2130968973, 2130969201, 2130969203,
        2130969497, 2130969499
      };

  /**
   * idsO1 and idsQ1 both have 20 entries and agree on the first 16. At the end, idsQ1 adds
   * 2130969531 and drops 2130969535, so 2130969532 is at position 16 here and 17 in idsQ1.
   */
  public static final int[] idsO1 =
      new int[] {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130968833, 2130968973, 2130969201, 2130969203, 2130969497,
        2130969499, 2130969532, 2130969533, 2130969534, 2130969535
      };

  public static final int[] idsP1 =
      new int[] {
        2130968833, 2130968872, 2130968973, 2130969049, 2130969203, 2130969243, 2130969245,
        2130969246, 2130969247, 2130969248, 2130969334, 2130969497
      };

  public static final int[] idsQ1 =
      new int[] {
        16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560,
        16843770, 16843840, 2130968833, 2130968973, 2130969201, 2130969203, 2130969497,
        2130969499, 2130969531, 2130969532, 2130969533, 2130969534
      };

  public static final int[] idsR1 =
      new int[] {
        2130968973, 2130969203, 2130969204, 2130969205, 2130969218, 2130969220, 2130969221,
        2130969501, 2130969502, 2130969503
      };

  /**
   * idsS1 has 68 entries and lacks 2130969098, which lowIdsG1 contains, so ids after that point
   * are shifted relative to the matching stretch of lowIdsG1.
   */
  public static final int[] idsS1 =
      new int[] {
        16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701,
        16843702, 2130968653, 2130968654, 2130968655, 2130968710, 2130968791, 2130968792,
        2130969067, 2130969068, 2130969069, 2130969070, 2130969071, 2130969072, 2130969073,
        2130969074, 2130969075, 2130969076, 2130969077, 2130969078, 2130969079, 2130969080,
        2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087,
        2130969088, 2130969089, 2130969090, 2130969091, 2130969092, 2130969093, 2130969094,
        2130969095, 2130969096, 2130969097, 2130969099, 2130969100, 2130969101, 2130969102,
        2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969110,
        2130969111, 2130969112, 2130969113, 2130969114, 2130969115, 2130969116, 2130969117,
        2130969179, 2130969183, 2130969187, 2130969191
      };

  public static final int[] idsT1 =
      new int[] {
        16842927, 16842948, 16843046, 16843047, 16843048, 2130968865, 2130968867, 2130969184,
        2130969321
      };

  public static final int[] idsU1 = new int[] {16842931, 16842996, 16842997, 16843137};

  public static final int[] idsV1 = new int[] {2130969011, 2130969015};

  public static final int[] idsW1 = new int[] {16843436, 16843437};

  public static final int[] idsX1 =
      new int[] {2130968640, 2130968641, 2130968642, 2130968643};

  public static final int[] idsY1 =
      new int[] {2130969147, 2130969148, 2130969149, 2130969150, 2130969151};

  /**
   * idsZ1's single id also appears in idsU3, at position 2.
   */
  public static final int[] idsZ1 = new int[] {16843296};

  public static final int[] lowIdsB2 =
      new int[] {
        16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968647, 2130968648,
        2130968818, 2130968891, 2130968998, 2130969000, 2130969001, 2130969002, 2130969005,
        2130969006, 2130969290, 2130969310, 2130969313, 2130969362, 2130969363
      };

  public static final int[] lowIdsV2 = new int[] {2130968713, 2130969308, 2130969333};

  public static final int[] lowIdsZ2 =
      new int[] {
        16843277, 2130968843, 2130968844, 2130968845, 2130968846, 2130969215, 2130969280,
        2130969547, 2130969548, 2130969549
      };

  public static final int[] idsI2 =
      new int[] {
        16843191, 16843192, 16843193, 16843194, 2130969025, 2130969034, 2130969035, 2130969042,
        2130969043, 2130969047
      };

  public static final int[] idsT2 =
      new int[] {
        16843237, 2130968705, 2130968715, 2130968717, 2130968718, 2130968719, 2130969290,
        2130969310, 2130969313, 2130969356, 2130969362, 2130969363
      };

  /**
   * lowIdsD3 and lowIdsG3 have identical contents but are separate objects. Their second id,
   * 2130969523, is also lowIdsY4's only id.
   */
  public static final int[] lowIdsD3 = new int[] {2130968700, 2130969523};

  public static final int[] lowIdsG3 = new int[] {2130968700, 2130969523};

  public static final int[] lowIdsJ3 = new int[] {2130969310, 2130969313};

  /**
   * lowIdsM3 and lowIdsQ3 differ only in their first id, and both place 16844159 and 2130969126 at
   * positions 1 and 2.
   */
  public static final int[] lowIdsM3 = new int[] {16843958, 16844159, 2130969126};

  public static final int[] lowIdsQ3 = new int[] {16842804, 16844159, 2130969126};

  public static final int[] lowIdsU3 = new int[] {2130968748, 2130969050};

  public static final int[] lowIdsV3 = new int[] {2130969210};

  /**
   * lowIdsX3 shares five ids with lowIdsY3, but lowIdsY3 begins with 16842754, so each shared id
   * sits later there. For example, 16842960 is at position 1 here and position 2 in lowIdsY3.
   */
  public static final int[] lowIdsX3 =
      new int[] {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};

  public static final int[] lowIdsY3 =
      new int[] {
        16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233,
        16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968607, 2130968609,
        2130968621, 2130968795, 2130969005, 2130969006, 2130969217, 2130969318, 2130969483
      };

  public static final int[] lowIdsZ3 =
      new int[] {
        16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969273,
        2130969364
      };

  public static final int[] idsA3 =
      new int[] {2130969192, 2130969193, 2130969194, 2130969195, 2130969196, 2130969197};

  public static final int[] idsB3 =
      new int[] {2130968623, 2130968872, 2130969200, 2130969202, 2130969243, 2130969497};

  public static final int[] idsC3 = new int[] {2130969219, 2130969222};

  public static final int[] idsD3 =
      new int[] {2130968626, 2130968832, 2130969059, 2130969198, 2130969201, 2130969324};

  public static final int[] idsE3 = new int[] {2130968847, 2130969060};

  public static final int[] idsF3 = new int[] {2130969413, 2130969414, 2130969415};

  public static final int[] idsG3 =
      new int[] {
        16842964, 16842973, 16843039, 2130968891, 2130968979, 2130969024, 2130969026,
        2130969028, 2130969029, 2130969030, 2130969031, 2130969034, 2130969035, 2130969036,
        2130969037, 2130969038, 2130969039, 2130969040, 2130969044, 2130969047, 2130969185,
        2130969310, 2130969313
      };

  public static final int[] idsH3 = new int[] {2130968745, 2130969412};

  public static final int[] idsI3 =
      new int[] {
        2130968869, 2130968870, 2130968871, 2130969125, 2130969175, 2130969182, 2130969206,
        2130969214, 2130969223, 2130969484, 2130969485, 2130969486
      };

  public static final int[] idsJ3 = new int[] {16843126, 16843465, 2130969226};

  public static final int[] idsK3 = new int[] {2130969353};

  public static final int[] idsL3 =
      new int[] {16842972, 16843551, 2130969098, 2130969201, 2130969528};

  public static final int[] idsM3 = new int[] {2130969170};

  public static final int[] idsO3 = new int[] {2130969189, 2130969525};

  public static final int[] idsP3 = new int[] {2130969228, 2130969234};

  public static final int[] idsQ3 =
      new int[] {
        16842948, 16842987, 16842993, 2130968933, 2130968934, 2130968935, 2130968936,
        2130968937, 2130969061, 2130969289, 2130969339, 2130969346
      };

  public static final int[] idsR3 = new int[] {2130969020};

  public static final int[] idsS3 = new int[] {2130968663};

  public static final int[] idsU3 =
      new int[] {
        16842970, 16843039, 16843296, 16843364, 2130968750, 2130968787, 2130968848, 2130968976,
        2130969007, 2130969058, 2130969277, 2130969278, 2130969299, 2130969300, 2130969365,
        2130969373, 2130969529
      };

  public static final int[] idsV3 =
      new int[] {
        2130968813, 2130968814, 2130968815, 2130968816, 2130968817, 2130968819, 2130968820,
        2130968821, 2130968822, 2130968823
      };

  /**
   * lowIdsG4 includes 2130968804 and 2130968807, which idsU lacks, and it has none of idsU's first
   * eight ids. As a result, 2130968805 is at position 3 here but at position 10 in idsU.
   */
  public static final int[] lowIdsG4 =
      new int[] {
        2130968802, 2130968803, 2130968804, 2130968805, 2130968806, 2130968807, 2130968808,
        2130969310, 2130969313, 2130969362, 2130969363
      };

  public static final int[] lowIdsH4 =
      new int[] {
        16842766, 16842788, 16843078, 16843486, 16843487, 2130968977, 2130968978, 2130969052,
        2130969053, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969457,
        2130969458, 2130969459, 2130969463, 2130969488, 2130969489, 2130969490, 2130969492
      };

  public static final int[] lowIdsI4 = new int[] {2130969336, 2130969337, 2130969338};

  public static final int[] lowIdsJ4 =
      new int[] {
        16843039, 2130968608, 2130968624, 2130968644, 2130968647, 2130968648, 2130968891,
        2130969176
      };

  public static final int[] lowIdsS4 =
      new int[] {16842930, 16843126, 16843131, 16843362, 2130969258};

  public static final int[] lowIdsT4 = new int[] {16842960, 2130968793};

  public static final int[] lowIdsU4 =
      new int[] {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};

  public static final int[] lowIdsV4 = new int[] {16843161};

  public static final int[] lowIdsW4 = new int[] {2130968849};

  public static final int[] lowIdsX4 =
      new int[] {
        16843044, 16843045, 16843074, 2130969326, 2130969343, 2130969377, 2130969378,
        2130969382, 2130969454, 2130969455, 2130969456, 2130969487, 2130969494, 2130969495
      };

  public static final int[] lowIdsY4 = new int[] {2130969523};

  public static final int[] lowIdsZ4 = new int[] {16842754, 16842994, 16843087};

  /**
   * idsA4 runs consecutively from 2130969385 to 2130969411 except for 2130969408, giving 26
   * entries over a span of 27 numbers. Positions 0 to 22 hold 2130969385 plus the position, and
   * after the gap 2130969409 sits at position 23.
   */
  public static final int[] idsA4 =
      new int[] {
        2130969385, 2130969386, 2130969387, 2130969388, 2130969389, 2130969390, 2130969391,
        2130969392, 2130969393, 2130969394, 2130969395, 2130969396, 2130969397, 2130969398,
        2130969399, 2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405,
        2130969406, 2130969407, 2130969409, 2130969410, 2130969411
      };

  /**
   * idsB4 ends with the same four ids as idsA, at positions 12 to 15 here and 17 to 20 there.
   */
  public static final int[] idsB4 =
      new int[] {
        16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106,
        16843107, 16843108, 16843692, 16844165, 2130968961, 2130968969, 2130969416, 2130969444
      };

  public static final int[] idsP4 = new int[] {2130969442};

  /**
   * idsR4 has 63 entries, at positions 0 to 62.
   */
  public static final int[] idsR4 =
      new int[] {
        16842766, 16842906, 16843088, 2130968676, 2130968677, 2130968678, 2130968679,
        2130968680, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686,
        2130968824, 2130968825, 2130968826, 2130968827, 2130968828, 2130968829, 2130968896,
        2130968897, 2130968898, 2130968899, 2130968900, 2130968901, 2130968907, 2130968908,
        2130968909, 2130968910, 2130968911, 2130968912, 2130968913, 2130968916, 2130968981,
        2130968982, 2130968983, 2130968984, 2130968990, 2130968991, 2130968992, 2130968993,
        2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969252, 2130969253,
        2130969254, 2130969270, 2130969271, 2130969272, 2130969310, 2130969313, 2130969348,
        2130969349, 2130969350, 2130969351, 2130969352, 2130969370, 2130969371, 2130969372
      };

  public static final int[] lowIdsB6 = new int[] {16842804, 2130968902, 2130968903};

  /**
   * The six ids 2130968796 to 2130968801 sit at positions 5 to 10 here and at positions 3 to 8 in
   * lowIdsA.
   */
  public static final int[] lowIdsF6 =
      new int[] {
        16842927, 16843072, 2130968694, 2130968758, 2130968759, 2130968796, 2130968797,
        2130968798, 2130968799, 2130968800, 2130968801, 2130969144, 2130969145, 2130969177,
        2130969185, 2130969208, 2130969209, 2130969258, 2130969366, 2130969367, 2130969368,
        2130969466, 2130969468, 2130969469, 2130969470, 2130969471, 2130969472, 2130969473,
        2130969474, 2130969475
      };

  public static final int[] lowIdsG6 =
      new int[] {16842804, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968647};

  /**
   * lowIdsH6 has 11 entries: the run 16843552 to 16843560 followed by 16843770 and 16843840. These
   * ids also appear in lowIdsG1, but at higher positions there because of that group's earlier
   * entries.
   */
  public static final int[] lowIdsH6 =
      new int[] {
        16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559,
        16843560, 16843770, 16843840
      };

  public static final int[] lowIdsI6 =
      new int[] {
        16842960, 2130968637, 2130968789, 2130968790, 2130968886, 2130969060, 2130969199,
        2130969243, 2130969347, 2130969496, 2130969498
      };

  public static final int[] lowIdsJ6 =
      new int[] {2130968793, 2130969285, 2130969286, 2130969287, 2130969288};

  public static final int[] lowIdsK6 =
      new int[] {16842752, 16842970, 2130969230, 2130969233, 2130969446};

  public static final int[] lowIdsL6 = new int[] {16842964, 2130968647, 2130968648};

  /**
   * lowIdsM6's single id also opens lowIdsG1, lowIdsH1, lowIdsJ1, idsS1 and idsQ3, so position 0
   * names it in each.
   */
  public static final int[] lowIdsM6 = new int[] {16842948};

  /**
   * lowIdsN6 shares 16842960 at position 0 with lowIdsI, lowIdsT4 and lowIdsI6.
   */
  public static final int[] lowIdsN6 = new int[] {16842960, 16842994, 16842995};
}
