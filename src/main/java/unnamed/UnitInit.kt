package unnamed

private val unitValue = Unit
