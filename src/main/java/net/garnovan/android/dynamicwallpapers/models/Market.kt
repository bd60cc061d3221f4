/*
 * Lists the supported regional markets, each pairing a display string resource with a language
 * code, a country code and the combined language-country tag held in market.
 */
package net.garnovan.android.dynamicwallpapers.models

import net.garnovan.android.dynamicwallpapers.R

enum class Market(val stringResId: Int,
                  val language: String,
                  val country: String,
                  val market: String) {
    EN_US(R.string.market_en_us, "en", "US",  "en-US"),
    EN_UK(R.string.market_en_uk, "en", "UK", "en-UK"),
    EN_CA(R.string.market_en_ca, "en", "CA", "en-CA"),
    EN_AU(R.string.market_en_au, "en", "AU", "en-AU"),
    EN_NZ(R.string.market_en_nz, "en", "NZ", "en-NZ"),
    DE_DE(R.string.market_de_de, "de", "DE", "de-DE"),
    JA_JP(R.string.market_ja_jp, "ja", "JP", "ja-JP"),
    ZH_CN(R.string.market_zh_cn, "zh", "CN", "zh-CN")
}
