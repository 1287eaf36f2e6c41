package unnamed

import org.aspectj.lang.ProceedingJoinPoint

// Around advice for the reward button's click: counts the punch, then runs the click.
class DailyClickAspect {
    var punchCount = 0
        private set
    var lastPunchTime = 0L
        private set

    fun punchCard(joinPoint: ProceedingJoinPoint): Any? {
        punchCount++
        lastPunchTime = System.currentTimeMillis()
        return joinPoint.proceed()
    }

    companion object {
        private val instance = DailyClickAspect()
        @JvmStatic fun aspectOf(): DailyClickAspect = instance
    }
}
