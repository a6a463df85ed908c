package com.evvario.go

import com.evvario.go.model.EventParam

// What RootClient.reportError sends is the EventParam a ReportParam holds.
typealias ErrorItem = EventParam
