/*
 * Fills the pushService and sessionRepository fields of a LanvavexHuaweiPushService instance from
 * two providers. The constructor or create stores the providers, and they are read only inside
 * injectMembers. That method passes each value to a static setter that can also be used directly.
 */
package online.lanvavex.app.data.push.huawei;

import dagger.MembersInjector;

import javax.inject.Provider;

import online.lanvavex.app.data.push.PushService;
import online.lanvavex.app.data.repository.SessionRepository;

/**
 * Dagger members injector for LanvavexHuaweiPushService, setting the same two fields as the
 * Firebase counterpart.
 */
public final class LanvavexHuaweiPushService_MembersInjector implements MembersInjector<LanvavexHuaweiPushService> {
  private final Provider<PushService> pushServiceProvider;

  private final Provider<SessionRepository> sessionRepositoryProvider;

  public LanvavexHuaweiPushService_MembersInjector(Provider<PushService> pushServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    this.pushServiceProvider = pushServiceProvider;
    this.sessionRepositoryProvider = sessionRepositoryProvider;
  }

  public static MembersInjector<LanvavexHuaweiPushService> create(
      Provider<PushService> pushServiceProvider,
      Provider<SessionRepository> sessionRepositoryProvider) {
    return new LanvavexHuaweiPushService_MembersInjector(pushServiceProvider, sessionRepositoryProvider);
  }

  @Override
  public void injectMembers(LanvavexHuaweiPushService instance) {
    // The push service is set first, then the session repository. Both providers are read on every
    // call, so repeated injection may hand over new objects.
    injectPushService(instance, pushServiceProvider.get());
    injectSessionRepository(instance, sessionRepositoryProvider.get());
  }

  public static void injectPushService(LanvavexHuaweiPushService instance, PushService pushService) {
    instance.pushService = pushService;
  }

  public static void injectSessionRepository(LanvavexHuaweiPushService instance,
      SessionRepository sessionRepository) {
    // Assigns the field directly, which requires it to be non-private.
    instance.sessionRepository = sessionRepository;
  }
}
