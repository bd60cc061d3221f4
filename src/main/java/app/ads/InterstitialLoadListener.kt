package app.ads

class InterstitialLoadListener(
    val onLoaded: (Boolean, Any?) -> Unit
) : ii.b_2() {

    var notified = false

    // Aucune annonce disponible : signalé une seule fois
    override fun A(zone: d3.r_2?) {
        // The flag lets repeated no-fill callbacks reach onLoaded only once.
        if (!notified) {
            notified = true
            onLoaded(false, null)
        }
    }

    override fun y(ad: d3.o_2?) {}

    // Annonce chargée
    override fun z(ad: d3.o_2) {
        onLoaded(true, ad)
    }
}
