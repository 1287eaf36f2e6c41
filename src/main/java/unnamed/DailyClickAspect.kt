package unnamed

import org.aspectj.lang.ProceedingJoinPoint

// Around advice for the reward button's click: runs the click.
class DailyClickAspect {
    fun punchCard(joinPoint: ProceedingJoinPoint): Any? = joinPoint.proceed()

    companion object {
        private val instance = DailyClickAspect()
        @JvmStatic fun aspectOf(): DailyClickAspect = instance
    }
}
