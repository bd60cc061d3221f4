package market

/**
 * The store this build is published in (the Play Store flavour).
 */
class Market
