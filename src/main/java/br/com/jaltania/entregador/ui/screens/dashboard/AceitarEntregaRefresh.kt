package br.com.jaltania.entregador.ui.screens.dashboard

class AceitarEntregaRefresh(
    private val viewModel: DashboardViewModel,
) : suspend () -> Unit {
    /**
     * Refreshes the panel first so polling resumes from current server state instead of waiting
     * for the next poll tick.
     */
    override suspend operator fun invoke() {
        // Busca o status atualizado no servidor antes de retomar o polling
        viewModel.refreshPainelData()
        viewModel.startPolling()
    }
}
