/*
 * Enumerates border styles, pairing each constant with a numeric code and a text label that
 * callers read through getCode and getLabel. The constants fall into three runs by code: line
 * styles from 0x00 to 0x1B, image borders from 0x40 to 0xE3, and a single entry at 0xFF whose own
 * comment says it must be ignored. The enum has no lookup from a code or a label back to a
 * constant, so any reverse mapping has to be built by the caller, for example by scanning values()
 * and comparing getCode.
 */
package com.renrara.doc.drawing;

/**
 * Codes are unique and rise with declaration order, but they are not equal to ordinal(). The
 * line-style run skips 0x02 and 0x04, and no codes exist between 0x1B and 0x40 or between 0xE3 and
 * 0xFF. So Double has ordinal 2 but code 0x0003, ThinSingle has ordinal 3 but code 0x0005, and
 * Apples, the first image border, has ordinal 26 but code 0x0040. Anything that stores or compares
 * styles as numbers must use getCode, never ordinal().
 */
public enum BorderStyle {
    /// No border
    None(0x0000, "none"),
    /// Single line border
    Single(0x0001, "single"),
    /// Double lined border
    Double(0x0003, "double"),
    /// Single filled thin border
    ThinSingle(0x0005, "hairline"),
    /// Dotted boder
    Dotted(0x0006, "dot"),
    /// Dashed border
    Dashed(0x0007, "dash"),
    /// Dash-dot border
    DotDash(0x0008, "dotDash"),
    /// Dash-dot-dot border
    DotDotDash(0x0009, "dashDotDot"),
    /// Triple border
    Triple(0x000A, "triple"),
    /// Thin-thick border with a small gap
    ThinThickSmallGap(0x000B, "thinThickSmall"),
    /// Thick-thin border with a small gap
    ThickThinSmallGap(0x000C, "thickThinSmall"),
    /// Thin-thick-thin border with a small gap
    ThinThickThinSmallGap(0x000D, "thickBetweenThinSmall"),
    /// Thin-thick border with a medium gap
    ThinThickMediumGap(0x000E, "thinThick"),
    /// Thick-thin border with a medium gap
    ThickThinMediumGap(0x000F, "thickThin"),
    /// Thin-thick-thin border with a medium gap
    ThinThickThinMediumGap(0x0010, "thickBetweenThin"),
    /// Thin-thick border with a large gap
    ThinThickLargeGap(0x0011, "thinThickLarge"),
    /// Thick-thin border with a large gap
    ThickThinLargeGap(0x0012, "thickThinLarge"),
    /// Thin-thick-thin border with a large gap
    ThinThickThinLargeGap(0x0013, "thickBetweenThinLarge"),
    /// Wavy border
    Wave(0x0014, "wave"),
    /// Double wavy border
    DoubleWave(0x0015, "doubleWave"),
    /// Small-spaced dashed border
    DashSmallGap(0x0016, "dashedSmall"),
    /// Dash-dot stroked border
    DashDotStroked(0x0017, "dashDotStroked"),
    /// 3D Embossed line border
    ThreeDEmboss(0x0018, "threeDEmboss"),
    /// 3D Engraved line border
    ThreeDEngrave(0x0019, "threeDEngrave"),
    /// HTML Outset border
    Outset(0x001A, "HTMLOutset"),
    /// HTML Inset border
    Inset(0x001B, "HTMLInset"),
    /// Apples image border
    Apples(0x0040, "An image border"),
    /// Arched scallops image border
    ArchedScallops(0x0041, "An image border"),
    /// Baby pacifier image border
    BabyPacifier(0x0042, "An image border"),
    /// Baby rattle image border
    BabyRattle(0x0043, "An image border"),
    /// Three color balloons image border
    Balloons3Colors(0x0044, "An image border"),
    /// Hot air balloons image border
    BalloonsHotAir(0x0045, "An image border"),
    /// Black, short dashes border
    BasicBlackDashes(0x0046, "An image border"),
    /// Black, dots border
    BasicBlackDots(0x0047, "An image border"),
    /// Black squares border
    BasicBlackSquares(0x0048, "An image border"),
    /// Thin lines border
    BasicThinLines(0x0049, "An image border"),
    /// White, short dashes border
    BasicWhiteDashes(0x004A, "An image border"),
    /// White, dots border
    BasicWhiteDots(0x004B, "An image border"),
    /// White squares border
    BasicWhiteSquares(0x004C, "An image border"),
    /// Wide, inline border
    BasicWideInline(0x004D, "An image border"),
    /// Wide, midline border
    BasicWideMidline(0x004E, "An image border"),
    /// Wide, outline border
    BasicWideOutline(0x004F, "An image border"),
    /// 'Bats' image border
    Bats(0x0050, "An image border"),
    /// 'Birds' image border
    Birds(0x0051, "An image border"),
    /// 'Birds in flight' image border
    BirdsFlight(0x0052, "An image border"),
    /// 'Cabins' image border
    Cabins(0x0053, "An image border"),
    /// 'Birthday cake slice' image border
    CakeSlice(0x0054, "An image border"),
    /// 'Candy corn image border
    CandyCorn(0x0055, "An image border"),
    /// 'Celtic Knotwork' image border
    CelticKnotwork(0x0056, "An image border"),
    /// 'Certificate' image border
    CertificateBanner(0x0057, "An image border"),
    /// 'Chain Link' image border
    ChainLink(0x0058, "An image border"),
    /// Champagne bottles image border
    ChampagneBottle(0x0059, "An image border"),
    /// 'Black Bar' Image Border
    CheckedBarBlack(0x005A, "An image border"),
    /// 'Multicolor Bar' Image Border
    CheckedBarColor(0x005B, "An image border"),
    /// 'Checkered' Image Border
    Checkered(0x005C, "An image border"),
    /// 'Christmas Tree' image border
    ChristmasTree(0x005D, "An image border"),
    /// 'Circles and Lines' image border
    CirclesLines(0x005E, "An image border"),
    /// "Circles and Rectangles" image border
    CirclesRectangles(0x005F, "An image border"),
    /// "Classical Wave" image border
    ClassicalWave(0x0060, "An image border"),
    /// "Clocks" image border
    Clocks(0x0061, "An image border"),
    /// "Compass" image border
    Compass(0x0062, "An image border"),
    /// "Confetti" image border
    Confetti(0x0063, "An image border"),
    /// "Confetti grays" image border
    ConfettiGrays(0x0064, "An image border"),
    /// "Confetti outline" image border
    ConfettiOutline(0x0065, "An image border"),
    /// "Confetti streamers" image border
    ConfettiStreamers(0x0066, "An image border"),
    /// "Confetti white" image border
    ConfettiWhite(0x0067, "An image border"),
    /// "Corner triangles" image border
    CornerTriangles(0x0068, "An image border"),
    /// "Coupon cutout dashes" image border
    CouponCutoutDashes(0x0069, "An image border"),
    /// "Coupon cutout dots" image border
    CouponCutoutDots(0x006A, "An image border"),
    /// "Crazy maze" image border
    CrazyMaze(0x006B, ""),
    /// "Butterfly" image border
    CreaturesButterfly(0x006C, "An image border"),
    /// "Fish" image border
    CreaturesFish(0x006D, "An image border"),
    /// "Insects" image border
    CreaturesInsects(0x006E, "An image border"),
    /// "Ladybug" image border
    CreaturesLadyBug(0x006F, "An image border"),
    /// "Cross stitch" image border
    CrossStitch(0x0070, "An image border"),
    /// "Cup" image border
    Cup(0x0071, "An image border"),
    /// "Deco Arch" image border
    DecoArch(0x0072, "An image border"),
    /// "Color Deco Arch" image border
    DecoArchColor(0x0073, "An image border"),
    /// "Deco Blocks" image border
    DecoBlocks(0x0074, "An image border"),
    /// "Diamonds Gray" image border
    DiamondsGray(0x0075, "An image border"),
    /// "Double D" image border
    DoubleD(0x0076, "An image border"),
    /// "Double diamonds" image border
    DoubleDiamonds(0x0077, "An image border"),
    /// "Earth 1" image border
    Earth1(0x0078, "An image border"),
    /// "Earth 2" image border
    Earth2(0x0079, "An image border"),
    /// "Eclipsing Squares 1" image border
    EclipsingSquares1(0x007A, "An image border"),
    /// "Eclipsing Squares 2" image border
    EclipsingSquares2(0x007B, "An image border"),
    /// "Eggs Black" image border
    EggsBlack(0x007C, "An image border"),
    /// "Fans" image border
    Fans(0x007D, "An image border"),
    /// "Film" image border
    Film(0x007E, "An image border"),
    /// "Firecrackers" image border
    Firecrackers(0x007F, "An image border"),
    /// "Flowers Block Print" image border
    FlowersBlockPrint(0x0080, "An image border"),
    /// "Flowers Daisies" image border
    FlowersDaisies(0x0081, "An image border"),
    /// "Flowers Modern 1" image border
    FlowersModern1(0x0082, "An image border"),
    /// "Flowers Modern 2" image border
    FlowersModern2(0x0083, "An image border"),
    /// "Flowers Pansy" image border
    FlowersPansy(0x0084, "An image border"),
    /// "Flowers Red Rose" image border
    FlowersRedRose(0x0085, "An image border"),
    /// "Flowers Roses" image border
    FlowersRoses(0x0086, "An image border"),
    /// "Flowers Teacup" image border
    FlowersTeacup(0x0087, "An image border"),
    /// "Flowers Tiny" image border
    FlowersTiny(0x0088, "An image border"),
    /// "Gems" image border
    Gems(0x0089, "An image border"),
    /// "Gingerbread Man" image border
    GingerbreadMan(0x008A, "An image border"),
    /// "Gradient" image border
    Gradient(0x008B, "An image border"),
    /// "Handmade 1" image border
    Handmade1(0x008C, "An image border"),
    /// "Handmade 2" image border
    Handmade2(0x008D, "An image border"),
    /// "Heart Balloon" image border
    HeartBalloon(0x008E, "An image border"),
    /// "Heart Gray" image border
    HeartGray(0x008F, "An image border"),
    /// "Hearts" image border
    Hearts(0x0090, "An image border"),
    /// "Heebie Jeebies" image border
    HeebieJeebies(0x0091, "An image border"),
    /// "Holly" image border
    Holly(0x0092, "An image border"),
    /// "Funky house" image border
    HouseFunky(0x0093, "An image border"),
    /// "Hypnotic" image border
    Hypnotic(0x0094, "An image border"),
    /// "Ice Cream Cones" image border
    IceCreamCones(0x0095, "An image border"),
    /// "Light Bulb" image border
    LightBulb(0x0096, "An image border"),
    /// "Lightning 1" image border
    Lightning1(0x0097, "An image border"),
    /// "Lightning 2" image border
    Lightning2(0x0098, "An image border"),
    /// "Map Pins" image border
    MapPins(0x0099, "An image border"),
    /// "Maple Leaf" image border
    MapleLeaf(0x009A, "An image border"),
    /// "Maple Muffins" image border
    MapleMuffins(0x009B, "An image border"),
    /// "Marquee" image border
    Marquee(0x009C, ""),
    /// "Marquee Toothed" image border
    MarqueeToothed(0x009D, "An image border"),
    /// "Moons" image border
    Moons(0x009E, "An image border"),
    /// "Mosaic" image border
    Mosaic(0x009F, "An image border"),
    /// "Music Notes" image border
    MusicNotes(0x00A0, "An image border"),
    /// "Northwest" image border
    Northwest(0x00A1, "An image border"),
    /// "Ovals" image border
    Ovals(0x00A2, "An image border"),
    /// "Packages" image border
    Packages(0x00A3, "An image border"),
    /// "Palm Black" image border
    PalmsBlack(0x00A4, "An image border"),
    /// "Palm Color" image border
    PalmsColor(0x00A5, "An image border"),
    /// "Paper clips" image border
    PaperClips(0x00A6, "An image border"),
    /// "Papyrus" image border
    Papyrus(0x00A7, "An image border"),
    /// "Party favor" image border
    PartyFavor(0x00A8, "An image border"),
    /// "Party glass" image border
    PartyGlass(0x00A9, "An image border"),
    /// "Pencils" image border
    Pencils(0x00AA, "An image border"),
    /// "People" image border
    People(0x00AB, "An image border"),
    /// "People Waving" image border
    PeopleWaving(0x00AC, "An image border"),
    /// "People Hats" image border
    PeopleHats(0x00AD, "An image border"),
    /// "Poinsettias" image border
    Poinsettias(0x00AE, "An image border"),
    /// "Postage Stamp" image border
    PostageStamp(0x00AF, "An image border"),
    /// "Pumpkin 1" image border
    Pumpkin1(0x00B0, "An image border"),
    /// "Push Pin Note 2" image border
    PushPinNote2(0x00B1, "An image border"),
    /// "Push Pin Note 1" image border
    PushPinNote1(0x00B2, "An image border"),
    /// "Pyramids" image border
    Pyramids(0x00B3, "An image border"),
    /// "Pyramids Above" image border
    PyramidsAbove(0x00B4, "An image border"),
    /// "Quadrants" image border
    Quadrants(0x00B5, "An image border"),
    /// "Rings" image border
    Rings(0x00B6, "An image border"),
    /// "Safari" image border
    Safari(0x00B7, "An image border"),
    /// "Sawtooth" image border
    Sawtooth(0x00B8, "An image border"),
    /// "Sawtooth with gray shadows" image border
    SawtoothGray(0x00B9, "An image border"),
    /// "Scared Cat" image border
    ScaredCat(0x00BA, "An image border"),
    /// "Seattle" image border
    Seattle(0x00BB, "An image border"),
    /// "Shadowed Squares" image border
    ShadowedSquares(0x00BC, "An image border"),
    /// "Sharks Teeth" image border
    SharksTeeth(0x00BD, "An image border"),
    /// "Shorebird Tracks" image border
    ShorebirdTracks(0x00BE, "An image border"),
    /// "Rocket" image border
    Skyrocket(0x00BF, "An image border"),
    /// "Snowflake Fancy" image border
    SnowflakeFancy(0x00C0, "An image border"),
    /// "Snowflakes" image border
    Snowflakes(0x00C1, "An image border"),
    /// "Mexican Sombrero" image border
    Sombrero(0x00C2, "An image border"),
    /// "Southwest" image border
    Southwest(0x00C3, "An image border"),
    /// "Stars" image border
    Stars(0x00C4, "An image border"),
    /// "Stars on top" image border
    StarsTop(0x00C5, "An image border"),
    /// "Stars 3-D" image border
    Stars3d(0x00C6, "An image border"),
    /// "Stars Black" image border
    StarsBlack(0x00C7, "An image border"),
    /// "Stars Shadowed" image border
    StarsShadowed(0x00C8, "An image border"),
    /// "Sun" image border
    Sun(0x00C9, "An image border"),
    /// "Whirly icons image border
    Swirligig(0x00CA, "An image border"),
    /// "Torn Paper image border
    TornPaper(0x00CB, "An image border"),
    /// "Torn Paper Black" image border
    TornPaperBlack(0x00CC, "An image border"),
    /// "Trees" image border
    Trees(0x00CD, "An image border"),
    /// "Triangle Party" image border
    TriangleParty(0x00CE, "An image border"),
    /// "Triangles" image border
    Triangles(0x00CF, "An image border"),
    /// "Tribal 1" image border
    Tribal1(0x00D0, "An image border"),
    /// "Tribal 2" image border
    Tribal2(0x00D1, "An image border"),
    /// "Tribal 3" image border
    Tribal3(0x00D2, "An image border"),
    /// "Tribal 4" image border
    Tribal4(0x00D3, "An image border"),
    /// "Tribal 5" image border
    Tribal5(0x00D4, "An image border"),
    /// "Tribal 6" image border
    Tribal6(0x00D5, "An image border"),
    /// "Twisted Lines 1" image border
    TwistedLines1(0x00D6, "An image border"),
    /// "Twisted Lines 2" image border
    TwistedLines2(0x00D7, "An image border"),
    /// "Vine" image border
    Vine(0x00D8, "An image border"),
    /// "Wavy Lines" image border
    Waveline(0x00D9, "An image border"),
    /// "Weaving Angles" image border
    WeavingAngles(0x00DA, "An image border"),
    /// "Weaving Braid" image border
    WeavingBraid(0x00DB, "An image border"),
    /// "Weaving Ribbon" image border
    WeavingRibbon(0x00DC, "An image border"),
    /// "Weaving Strips" image border
    WeavingStrips(0x00DD, "An image border"),
    /// "White Flowers" image border
    WhiteFlowers(0x00DE, "An image border"),
    /// "Woodwork" image border
    Woodwork(0x00DF, "An image border"),
    /// "X Illusions" image border
    XIllusions(0x00E0, "An image border"),
    /// "Zany Triangles" image border
    ZanyTriangles(0x00E1, "An image border"),
    /// "Zig Zag" image border
    ZigZag(0x00E2, "An image border"),
    /// "Zig Zag stitch" image border
    ZigZagStitch(0x00E3, "An image border"),
    /// This is the border at 0xFF - it MUST be ignored
    Ignored(0x00FF, "This MUST be ignored"),
    /**
     * Every code declared here is at most 0xFF, so narrowing it to short in the constructor keeps
     * its value. A code above 0x7FFF added later would come back negative from getCode.
     */
    ;

    /**
     * Written only by the constructor, so a constant's code is fixed for the life of the program.
     */
    private short code;
    /**
     * Line styles carry distinct names, but nearly every image border carries the same generic
     * text. A label therefore describes a style and can never serve as a key to find one.
     */
    private String label;

    /**
     * The int parameter lets each constant pass a plain hex literal without a cast; the narrowing
     * below does no range check.
     */
    BorderStyle(int code, String label) {
        this.code = (short)code;
        this.label = label;
    }

    /**
     * Returns the stored 16-bit code, for example 0x000A for Triple and 0x00FF for Ignored.
     */
    public final short getCode() {
        return code;
    }

    /**
     * Returns the stored label, for example "dotDash" for DotDash. For most image borders it is
     * the shared text "An image border" rather than a per-style name.
     */
    public final String getLabel() {
        return label;
    }
}
