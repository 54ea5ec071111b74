/*
 * Copies a PushService and a SessionRepository into the matching fields of a messaging service
 * that already exists. injectMembers takes one value from each provider and passes it to the
 * static setters, which can also be called on their own. The constructor and create only keep the
 * providers, so nothing is resolved until injection runs.
 */
package online.lanvavex.app.data.push.firebase;

import dagger.MembersInjector;

import javax.inject.Provider;

import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.SessionRepository;

/**
 * Dagger members injector: fills the injected fields of a LanvavexFirebaseMessagingService that the
 * framework has already created.
 */
public final class LanvavexFirebaseMessagingService_MembersInjector implements MembersInjector<LanvavexFirebaseMessagingService> {
  private final Provider<PushService> pushServiceProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public LanvavexFirebaseMessagingService_MembersInjector(Provider<PushService> pushServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.pushServiceProvider = pushServiceProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  public static MembersInjector<LanvavexFirebaseMessagingService> create(
      Provider<PushService> pushServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new LanvavexFirebaseMessagingService_MembersInjector(pushServiceProvider, sessionRepositoryProvider);
  }

  @Override
  public void injectMembers(LanvavexFirebaseMessagingService instance) {
    // Each call asks the providers again, so whether the service shares these objects with other
    // users depends on the providers' scope.
    injectPushService(instance, pushServiceProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  public static void injectPushService(LanvavexFirebaseMessagingService instance,
      PushService pushService) {
    // Writes the field directly, so the target field must stay visible to this package.
    instance.pushService = pushService;
  }

  public static void injectSessionRepository(LanvavexFirebaseMessagingService instance,
      SessionRepository sessionRepository) {
    instance.sessionRepository = sessionRepository;
  }
}
