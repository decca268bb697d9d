package com.belnorel.app.feature.biography

import android.app.Application
import com.belnorel.app.feature.today.biography.TodayBiographyPorts
import com.belnorel.app.feature.tools.todayreference.TodayReferencePorts

object BiographyWiring
{
    // Installs the disk cache in the app's cache directory and connects the
    // Today ports to the biography repository.

    fun install( application: Application )
    {
        // Runs before the shared repository is read on the next line.
        BiographyDiskStore.shared.install( application.cacheDir )
        // The Today source wraps the shared instance, and each install call replaces both port
        // values.
        BiographyRepository.shared.also( { TodayBiographyPorts.source = RepositoryTodayBiographySource( it ) } )
        TodayReferencePorts.scene = RepositoryTodayReferenceSceneSource()
    }
}
