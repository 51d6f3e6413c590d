package unnamed

/** What a beauty component's createViewModel gives: its component view model. */
typealias IComponentViewModel = ViewModelProvider2
